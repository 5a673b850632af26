package tv.telvaza.tools.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXB;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import tv.telvaza.tools.logging.Logger;

/**
 * Xml Objects Load/Save Static tools.
 */
public class XmlTools {

    /**
     * Read xml file and wrap inside an object.
     *
     * @return an instance of given XML class or null if it was failed.
     */
    public static <T> T xmlFileToObject(Class<T> xmlType, File xml) {
        // Any failure is logged and gives null, so a missing file and bad XML look the same to the
        // caller.
        try {
            return JAXB.unmarshal(xml, xmlType);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }


    /**
     * Read xml file and wrap inside an object.
     *
     * @return an instance of given XML class or null if the file was not found.
     */
    public static <T> T xmlFileToObject(Class<T> xmlType, String absoluteFilePath) {
        return xmlFileToObject(xmlType, absoluteFilePath, null);
    }


    /**
     * Read xml file and wrap inside an object. if given file not found, automatically try the second file.
     *
     * @return an instance of given XML class or null if neither file was found.
     */
    public static <T> T xmlFileToObject(Class<T> xmlType, String firstTryAbsoluteFilePath, String SecondTryAbsoluteFilePath) {
        // Forward slashes are turned into the platform separator so paths can be written the same
        // way everywhere.
        File file = new File(firstTryAbsoluteFilePath.replace("/", File.separator));
        if (!file.exists()) {

            Logger.d("I couldn't load config from : " + file.getAbsolutePath());

            // The second path is tried only when the first file does not exist, not when it exists
            // but fails to parse.
            if (SecondTryAbsoluteFilePath == null)
                return null;
            else
                file = new File(SecondTryAbsoluteFilePath.replace("/", File.separator));
        }

        if (!file.exists()) {
            Logger.d("I couldn't load config from : " + file.getAbsolutePath());
            return null;
        }
        // Unlike the other readers, parse errors are not caught here and reach the caller.
        return JAXB.unmarshal(file, xmlType);

    }


    public static <T> T xmlStreamToObject(Class<T> xmlType, InputStream input) {
        try {
            return JAXB.unmarshal(input, xmlType);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * To convert xml string to object
     */
    public static <T> T xmlStringToObject(Class<T> xmlType, String input) {
        try {
            // The string is encoded as UTF-8 before being parsed.
            InputStream inputStream = new ByteArrayInputStream(input.getBytes("UTF-8"));
            return JAXB.unmarshal(inputStream, xmlType);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Save a java object into specified xml file format.
     */
    public static boolean objectToXmlFile(Object object, File xmlOutputFile) {
        try {
            JAXB.marshal(object, xmlOutputFile);
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Save a java object into specified xml stream.
     */
    public static boolean objectToXmlStream(Object object, OutputStream xmlOutputStream) {
        try {
            JAXB.marshal(object, xmlOutputStream);
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Save a java object into specified xml format.
     */
    public static String objectToXmlString(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // A failed marshal gives null, not whatever was written before it failed.
            if (!objectToXmlStream(object, byteArrayOutputStream)) {
                return null;
            }
            // JAXB writes UTF-8 by default, matching this decoding.
            return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * A new empty DOM document, or null if it was failed.
     */
    public static Document createDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Writes the document into the file, indented, in UTF-8.
     */
    public static boolean printToFile(Document document, String path) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }
}
