/*
 * Drives ContextCopyListener through a MockServletContext rooted at a temp webapp folder, with
 * user.home pointed at a temp home so the copy from webapp/static lands in home/site. The tests
 * cover copying once per version and moving the old copy aside under a versioned name, finishing a
 * copy that has no .version file, forced copying in place, and an upgrade hook whose result takes
 * the fresh copy's place.
 */
package tv.telvaza.servertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

public class ContextCopyListenerTest {

    private Path root, home, source, destination;
    private String userHome;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("copy");
        home = Files.createDirectories(root.resolve("home"));
        source = Files.createDirectories(root.resolve("webapp/static"));
        destination = home.resolve("site");
        userHome = System.getProperty("user.home");
        // The destination is resolved under user.home, which the asserts read as home/site; the
        // real value is saved here and put back in tearDown because the property is JVM-wide.
        System.setProperty("user.home", home.toString());
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("user.home", userHome);
        FileUtils.deleteDirectory(root.toFile());
    }

    private void start(ContextCopyListener listener, String version, boolean always) throws Exception {
        // The file: base with a FileSystemResourceLoader lets the context resolve copy-source
        // static to the temp webapp folder.
        MockServletContext context = new MockServletContext("file:" + root.resolve("webapp"), new FileSystemResourceLoader());
        context.addInitParameter("copy-source", "static");
        context.addInitParameter("copy-destination", "site");
        context.addInitParameter("copy-version", version);
        if (always)
            context.addInitParameter("copy-always", "true");
        // Each call is one startup of a new listener, driven directly without a container.
        listener.contextInitialized(new ServletContextEvent(context));
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private String[] homeList() {
        return home.toFile().list();
    }

    @Test
    public void copiesOncePerVersionAndMovesTheOldCopyAside() throws Exception {
        write(source.resolve("css/a.css"), "one");
        start(new ContextCopyListener(), "1", false);
        assertEquals("one", read(destination.resolve("css/a.css")));
        assertEquals("1", read(destination.resolve(".version")));

        write(source.resolve("css/a.css"), "two");
        start(new ContextCopyListener(), "1", false);
        // Same version again: nothing is copied, so the changed source is ignored and no old copy
        // appears.
        assertEquals("one", read(destination.resolve("css/a.css")));
        assertEquals(1, homeList().length);

        start(new ContextCopyListener(), "2", false);
        assertEquals("two", read(destination.resolve("css/a.css")));
        assertEquals("2", read(destination.resolve(".version")));
        assertEquals(2, homeList().length);
        // File.list has no set order, so take whichever entry is not site.
        String old = homeList()[homeList()[0].equals("site") ? 1 : 0];
        // The moved-aside folder is named site-<old version>-<17 digits>; only the digit count is
        // checked.
        assertTrue(old, old.matches("site-1-\\d{17}"));
        assertEquals("one", read(home.resolve(old).resolve("css/a.css")));
        assertEquals("1", read(home.resolve(old).resolve(".version")));
    }

    @Test
    public void copiesIntoADestinationLeftWithoutAVersion() throws Exception {
        write(source.resolve("a.txt"), "one");
        write(destination.resolve("a.txt"), "half");
        // A destination with no .version file counts as unfinished and is copied over.
        start(new ContextCopyListener(), "1", false);
        assertEquals("one", read(destination.resolve("a.txt")));
        assertEquals("1", read(destination.resolve(".version")));
    }

    @Test
    public void copyAlwaysCopiesOverInPlace() throws Exception {
        write(source.resolve("a.txt"), "one");
        start(new ContextCopyListener(), "1", false);
        write(destination.resolve("mine.txt"), "kept");
        write(source.resolve("a.txt"), "two");
        // copy-always copies over the current folder in place: the extra file survives and nothing
        // is moved aside.
        start(new ContextCopyListener(), "1", true);
        assertEquals("two", read(destination.resolve("a.txt")));
        assertEquals("kept", read(destination.resolve("mine.txt")));
        assertEquals(1, homeList().length);
    }

    @Test
    public void anUpgradeTakesThePlaceOfTheFreshCopy() throws Exception {
        write(source.resolve("a.txt"), "one");
        start(new ContextCopyListener(), "1", false);
        List<String> calls = new ArrayList<>();
        start(new ContextCopyListener() {
            @Override
            public boolean upgrade(String oldVersion, String newVersion, String backup, String destination) {
                // The backup is checked only by its site-1- prefix because the rest differs from
                // run to run.
                calls.add(oldVersion + " " + newVersion + " " + new File(backup).getName().startsWith("site-1-") + " " + destination);
                // Returning true makes the upgrade's result stand instead of the fresh copy: a.txt
                // is gone, yet .version reads 2.
                return true;
            }
        }, "2", false);
        assertEquals("[1 2 true " + destination.toAbsolutePath() + "]", calls.toString());
        assertFalse(Files.exists(destination.resolve("a.txt")));
        assertEquals("2", read(destination.resolve(".version")));
    }
}
