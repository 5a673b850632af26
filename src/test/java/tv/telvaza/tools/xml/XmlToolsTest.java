/*
 * Round-trips a GenericResult through XML strings, streams and files with XmlTools, and prints a
 * DOM document to a file. The readers give null for missing or malformed input, and the writers
 * give false when the target is a folder. The two-path file reader is the exception: it tries the
 * second path only when the first file does not exist, and throws DataBindingException when the
 * first exists but does not parse. Non-ASCII text checks that UTF-8 survives each route.
 */
package tv.telvaza.tools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.DataBindingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void genericResultToAndFromFileStreamAndString() throws Exception {
        // The arguments are name/value pairs, and setCode returns the result itself, so it can be
        // chained.
        GenericResult result = new GenericResult("name", "رضا", "city", "Tehran").setCode(404);

        String xml = XmlTools.objectToXmlString(result);
        GenericResult back = XmlTools.xmlStringToObject(GenericResult.class, xml);
        assertEquals(404, back.getCode());
        // The non-ASCII value must come back unchanged.
        assertEquals("رضا", back.getResults().get("name"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(XmlTools.objectToXmlStream(result, out));
        back = XmlTools.xmlStreamToObject(GenericResult.class, new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Tehran", back.getResults().get("city"));

        File file = tmp.newFile("result.xml");
        assertTrue(XmlTools.objectToXmlFile(result, file));
        assertEquals(404, XmlTools.xmlFileToObject(GenericResult.class, file).getCode());
        // The path overload reads the same file, and the two pairs give a map of size 2.
        assertEquals(2, XmlTools.xmlFileToObject(GenericResult.class, file.getPath()).getResults().size());
    }

    @Test
    public void secondTryIsReadOnlyWhenTheFirstFileIsMissing() throws Exception {
        File good = tmp.newFile("good.xml");
        XmlTools.objectToXmlFile(new GenericResult().setCode(201), good);
        File bad = tmp.newFile("bad.xml");
        // Truncated XML: the file exists but cannot be parsed.
        Files.write(bad.toPath(), "<result><code>".getBytes(StandardCharsets.UTF_8));
        String missing = new File(tmp.getRoot(), "missing.xml").getPath();

        // The first path is missing, so the second one is read.
        assertEquals(201, XmlTools.xmlFileToObject(GenericResult.class, missing, good.getPath()).getCode());
        assertNull(XmlTools.xmlFileToObject(GenericResult.class, missing, missing));
        assertNull(XmlTools.xmlFileToObject(GenericResult.class, missing));
        // The single-file reader turns a parse failure into null.
        assertNull(XmlTools.xmlFileToObject(GenericResult.class, bad));
        assertNull(XmlTools.xmlStringToObject(GenericResult.class, "<result>"));
        // Writing to a folder fails and returns false.
        assertFalse(XmlTools.objectToXmlFile(new GenericResult(), tmp.getRoot()));
        try {
            // Here the first file exists, so the good second file is never tried and the parse
            // error escapes.
            XmlTools.xmlFileToObject(GenericResult.class, bad.getPath(), good.getPath());
            throw new AssertionError("a file that exists but does not parse must throw");
        } catch (DataBindingException expected) {
        }
    }

    @Test
    public void documentIsPrintedIndentedInUtf8() throws Exception {
        Document document = XmlTools.createDocument();
        Element root = document.createElement("dictionary");
        Element word = document.createElement("word");
        word.setTextContent("سلام");
        root.appendChild(word);
        document.appendChild(root);
        File file = new File(tmp.getRoot(), "dictionary.xml");
        // The output starts with a UTF-8 XML declaration and indents nested elements by four
        // spaces, with \n line ends.
        assertTrue(XmlTools.printToFile(document, file.getPath()));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
        assertTrue(text, text.contains("<dictionary>\n    <word>سلام</word>\n</dictionary>"));
        // A folder path cannot be written to, so printToFile returns false.
        assertFalse(XmlTools.printToFile(document, tmp.getRoot().getPath()));
    }
}
