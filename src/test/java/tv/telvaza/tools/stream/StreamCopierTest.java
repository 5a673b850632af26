/*
 * Copies resources from a file folder, a web application context, the class path and a jar through
 * StreamCopier, where the handler decides how a name is looked up. copyIfNotExisted writes into a
 * target folder under the resource's own file name and will not overwrite, while forceCopy writes
 * to an exact path and replaces what is there. A missing resource gives false from the class-path
 * and jar handlers but FileNotFoundException from the file handler. The last test counts this
 * process's open descriptors under /proc/self/fd, so it depends on Linux.
 */
package tv.telvaza.tools.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class StreamCopierTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(Path path) throws Exception {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    @Test
    public void fileAndWarResourcesAreCopiedOnceOrForced() throws Exception {
        Path root = tmp.newFolder("root").toPath();
        Files.createDirectories(root.resolve("conf"));
        Files.write(root.resolve("conf/app.xml"), "<app/>".getBytes(StandardCharsets.UTF_8));
        Path out = tmp.newFolder("out").toPath();

        // init installs the handler behind the shared StreamCopier.i(); the base folder ends in a
        // slash, and names such as conf/app.xml are looked up under it.
        StreamCopier.init(new FileStreamHandler(root + "/"));
        // Only the file name app.xml lands in the target folder; the conf part of the resource
        // name is not recreated.
        assertTrue(StreamCopier.i().copyIfNotExisted("conf/app.xml", out));
        assertEquals("<app/>", read(out.resolve("app.xml")));
        Files.write(out.resolve("app.xml"), "changed".getBytes(StandardCharsets.UTF_8));
        // An existing file is left as it is and false is returned, as the unchanged text below
        // shows.
        assertFalse(StreamCopier.i().copyIfNotExisted("conf/app.xml", out));
        assertEquals("changed", read(out.resolve("app.xml")));
        assertTrue(StreamCopier.i().forceCopy("conf/app.xml", out.resolve("app.xml")));
        assertEquals("<app/>", read(out.resolve("app.xml")));

        // The servlet context uses the root folder as its resource base, and resource names start
        // with a slash, as servlet paths do.
        StreamCopier war = new StreamCopier(new WarStreamHandler(new MockServletContext("file:" + root)));
        assertTrue(war.forceCopy("/conf/app.xml", out.resolve("war.xml")));
        assertEquals("<app/>", read(out.resolve("war.xml")));
    }

    @Test
    public void classPathAndJarResourcesAreCopied() throws Exception {
        byte[] expected;
        // The reference bytes come straight from the class path, and both copies below are
        // compared with them.
        try (InputStream in = Test.class.getResourceAsStream("Test.class")) {
            expected = in.readAllBytes();
        }
        Path out = tmp.getRoot().toPath();
        // The class-path and jar handlers both take the name without a leading slash.
        assertTrue(new StreamCopier(new ClassLoaderStreamHandler()).copyIfNotExisted("org/junit/Test.class", out));
        assertArrayEquals(expected, Files.readAllBytes(out.resolve("Test.class")));
        assertTrue(new StreamCopier(new JarStreamHandler()).forceCopy("org/junit/Test.class", out.resolve("jar.class")));
        assertArrayEquals(expected, Files.readAllBytes(out.resolve("jar.class")));
    }

    @Test
    public void missingResource() throws Exception {
        Path out = tmp.getRoot().toPath();
        assertFalse(new StreamCopier(new ClassLoaderStreamHandler()).copyIfNotExisted("no/such.txt", out));
        assertFalse(new StreamCopier(new JarStreamHandler()).forceCopy("no/such.txt", out.resolve("such.txt")));
        // A failed copy leaves no empty target file behind.
        assertFalse(Files.exists(out.resolve("such.txt")));
        try {
            new StreamCopier(new FileStreamHandler(out + "/")).forceCopy("no/such.txt", out.resolve("such.txt"));
            throw new AssertionError("the file handler throws for a missing file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void copiesCloseTheResource() throws Exception {
        Path root = tmp.newFolder("closing").toPath();
        Files.write(root.resolve("a.txt"), new byte[]{1});
        StreamCopier copier = new StreamCopier(new FileStreamHandler(root + "/"));
        // Open descriptors are counted before and after 20 copies: a stream left open by every
        // copy would raise the count by 20 or more, and the margin of 10 allows for descriptors
        // the JVM opens meanwhile.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            copier.forceCopy("a.txt", root.resolve("b.txt"));
        }
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);
    }
}
