/*
 * Round-trips a JAXB-annotated User through JsonTools as a string, a stream and a file, checking
 * that the JSON is wrapped in the @XmlRootElement name and that non-ASCII text survives. It also
 * checks that a bare object without that wrapper can be read when the root name is passed, that
 * bad input gives null or false rather than an exception, and that repeated file writes do not
 * leave file descriptors open.
 */
package tv.telvaza.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonToolsTest {

    /**
     * The root element name "user" becomes the outer JSON key.
     */
    @XmlRootElement(name = "user")
    public static class User {
        public String name;
        public int age;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static User user() {
        User u = new User();
        u.name = "علی";
        u.age = 30;
        return u;
    }

    @Test
    public void objectToJsonAndBackThroughStringStreamAndFile() throws Exception {
        String json = JsonTools.objectToJsonString(user());
        assertEquals("{\"user\":{\"name\":\"علی\",\"age\":30}}", json);
        assertEquals("علی", JsonTools.jsonStringToObject(User.class, json).name);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(JsonTools.objectToJsonStream(user(), out));
        User back = JsonTools.jsonStreamToObject(User.class, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(30, back.age);

        File file = tmp.newFile("user.json");
        assertTrue(JsonTools.objectToJsonFile(user(), file));
        // The file is decoded here with the platform default charset, which is also used to
        // compare its text with the string form.
        assertEquals(json, new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
        assertEquals("علی", JsonTools.jsonFileToObject(User.class, file).name);
    }

    @Test
    public void rootNameWrapsTheBareObject() throws Exception {
        String bare = "{\"name\":\"sara\",\"age\":5}";
        // Passing "user" as the root name lets a JSON object that lacks the outer "user" key be
        // read.
        assertEquals("sara", JsonTools.jsonStringToObject(User.class, bare, "user").name);
        File file = tmp.newFile("bare.json");
        Files.write(file.toPath(), bare.getBytes(StandardCharsets.UTF_8));
        assertEquals(5, JsonTools.jsonFileToObject(User.class, file, "user").age);
        assertEquals(5, JsonTools.jsonStreamToObject(User.class, new ByteArrayInputStream(bare.getBytes()), "user").age);
    }

    @Test
    public void badInputGivesNullOrFalse() throws Exception {
        assertNull(JsonTools.jsonStringToObject(User.class, "{not json"));
        assertNull(JsonTools.jsonFileToObject(User.class, new File(tmp.getRoot(), "missing.json")));
        // Writing to a directory fails and returns false.
        assertEquals(false, JsonTools.objectToJsonFile(user(), tmp.getRoot()));
    }

    @Test
    public void objectToJsonFileClosesTheFile() throws Exception {
        File file = tmp.newFile("closed.json");
        // Counts the entries in /proc/self/fd, the open descriptors of this process on Linux; 20
        // writes must raise the count by fewer than 10, so leaking one descriptor per call would
        // fail.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            JsonTools.objectToJsonFile(user(), file);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
