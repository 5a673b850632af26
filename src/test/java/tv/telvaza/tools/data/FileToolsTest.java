/*
 * Exercises FileTools against real files and shell processes. It covers reading and writing
 * non-ASCII text, copying and moving, and building paths from ~ and $user.home forms. It also
 * covers deleting files that share a ~ pattern, name helpers, temp names, and running commands
 * with or without waiting. setUp points user.home at a temporary home folder and makes a separate
 * work folder. tearDown restores user.home and empties the static FileTools.commands map, so
 * scripts registered in one test do not leak into the next.
 */
package tv.telvaza.tools.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String home;
    private String dir;

    @Before
    public void setUp() throws Exception {
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // dir ends with a separator so tests can append bare file names.
        dir = tmp.newFolder("work").getPath() + File.separator;
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", home);
        // commands is static and is filled by executeCommandByNameInLinux, so it must be cleared
        // between tests.
        FileTools.commands.clear();
    }

    @Test
    public void writesReadsCopiesAndMovesFiles() {
        assertTrue(FileTools.writeFileContentsFromString(dir + "a.txt", "سلام\nline2"));
        assertEquals("سلام\nline2", FileTools.getFileContentsAsString(dir + "a.txt"));
        // copyFile has no result to assert; the move and the read of c.txt that follow confirm
        // that the copy happened.
        FileTools.copyFile(dir + "a.txt", dir + "b.txt");
        assertTrue(FileTools.moveFile(dir + "b.txt", dir + "c.txt"));
        assertEquals(Arrays.asList("سلام", "line2"), FileTools.getFileContentsAsLines(dir + "c.txt"));
        assertFalse(new File(dir + "b.txt").exists());
        // a missing file: empty lines, null contents
        assertEquals(Collections.emptyList(), FileTools.getFileContentsAsLines(dir + "none"));
        assertNull(FileTools.getFileContentsAsString(dir + "none"));
    }

    @Test
    public void buildsPathsUnderHome() {
        String h = System.getProperty("user.home");
        // The flags act as (directory, create): with false, true the parent folders and an empty
        // regular file are made, and with false, false nothing is created.
        Path file = FileTools.getAsPath("~/x/y.txt", false, true);
        assertEquals(new File(h, "x/y.txt").toPath(), file);
        assertTrue(Files.isRegularFile(file));
        assertTrue(Files.isDirectory(FileTools.getAsPath("$user.home/f1/f2", true, true)));
        assertFalse(Files.exists(FileTools.getAsPath("${user.home}/g", false, false)));
        // makeAsPath expands $user.home, creates the folders and returns the path with a trailing
        // slash.
        assertEquals(h + "/m/n/", FileTools.makeAsPath("$user.home/m/n"));
        assertTrue(new File(h, "m/n").isDirectory());
    }

    @Test
    public void namesAndDeletesSimilarFiles() throws Exception {
        for (String name : new String[]{"log-srv-1.log", "log-srv-2.log", "log-other.log"}) {
            new File(dir + name).createNewFile();
        }
        // Both log-srv files go even though neither ends in -3.log, so the part after the ~ does
        // not need to match; log-other.log does not start with log-srv and stays.
        FileTools.deleteSimilarFiles(dir + "log-srv~-3.log");
        FileTools.deleteSimilarFiles(dir + "log-other.log"); // no ~: nothing goes
        assertEquals(Arrays.asList("log-other.log"), FileTools.getFileList(dir));
        // The expected string fixes how each argument, including the bracketed title and the
        // spaced second text, is folded into the name.
        assertEquals("m_songsplivec_3_asb_2", FileTools.standardizedFileName("Song (Live)", 3, true, "a b", 2).toString());
        // Only the last dot separates the extension, and a name with no dot gets an empty
        // extension.
        assertArrayEquals(new String[]{"movie.part", "mp4"}, FileTools.getNameAndExtensionFromAddress("/a/movie.part.mp4"));
        assertArrayEquals(new String[]{"README", ""}, FileTools.getNameAndExtensionFromAddress("README"));
        // createTempFile returns a name made of digits, _0 and the extension, without creating the
        // file.
        String temp = FileTools.createTempFile(new File(dir).toPath(), "mp4");
        assertTrue(temp.matches("\\d+_0\\.mp4"));
        assertFalse(new File(dir + temp).exists());
    }

    @Test
    public void runsCommandsAndNamedScripts() throws Exception {
        // The redirect needs a shell, and the read right after works only because this call
        // returns after the command has finished.
        FileTools.executeCommandAndWaitFor("echo hi > " + dir + "out.txt");
        assertEquals("hi\n", FileTools.getFileContentsAsString(dir + "out.txt"));
        // ten scripts started one after another each run before they are deleted
        for (int i = 0; i < 10; i++) {
            FileTools.executeCommand("touch " + dir + "mark" + i);
        }
        // executeCommand does not wait, so the test polls for at most 50 × 100 ms = 5 s for the
        // ten marks.
        for (int i = 0; i < 50 && FileTools.getFileList(dir).size() < 11; i++) {
            Thread.sleep(100);
        }
        assertEquals(11, FileTools.getFileList(dir).size()); // out.txt and the ten marks

        // Named scripts are looked up under SCRIPTS_HOME in the user's home folder; a name such as
        // net~start maps to start.sh in the net folder.
        File scripts = new File(System.getProperty("user.home"), FileTools.SCRIPTS_HOME + "/net");
        scripts.mkdirs();
        FileTools.writeFileContentsFromString(new File(scripts, "default.sh").getPath(), "echo def > " + dir + "d.txt");
        // start.sh has a #@fast marker. Only the lines after it run for net~start~fast, so s.txt
        // is never written.
        FileTools.writeFileContentsFromString(new File(scripts, "start.sh").getPath(),
                "echo slow > " + dir + "s.txt\n#@fast\necho fast > " + dir + "f.txt\n");
        // There is no stop.sh, and the call returns null.
        assertNull(FileTools.executeCommandByNameInLinux("net~stop", null, FileTools.TERMINAL_NO_TERMINAL));
        // When the script is found, the second argument is returned as given.
        assertEquals("p1", FileTools.executeCommandByNameInLinux("net~start~fast", "p1", FileTools.TERMINAL_NO_TERMINAL));
        // The keys registered are sorted so that the check does not depend on the map's iteration
        // order.
        assertEquals("[net~default, net~start~default, net~start~fast]",
                new java.util.TreeSet<>(FileTools.commands.keySet()).toString());
        for (int i = 0; i < 50 && !new File(dir + "f.txt").exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("fast\n", FileTools.getFileContentsAsString(dir + "f.txt"));
        assertFalse(new File(dir + "s.txt").exists());
    }

    @Test(timeout = 20000)
    public void longOutputDoesNotBlockTheScript() {
        // Large output on both stdout and stderr has to be read while the process runs; otherwise
        // a pipe fills, the script stalls before echo end, and the 20 s timeout fails the test.
        FileTools.executeCommandAndWaitFor("seq 200000; seq 200000 >&2; echo end > " + dir + "end.txt");
        assertEquals("end\n", FileTools.getFileContentsAsString(dir + "end.txt"));
    }
}
