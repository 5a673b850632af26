/*
 * Tests the static Logger. Before each test every static non-final Logger field is saved by
 * reflection and standard output is redirected into a buffer; after each test output is restored
 * and the fields are written back. Both steps call forceWrite first, so lines buffered under one
 * test's settings are written under those settings. The tests cover the viewer opened by
 * Logger.main, the intro read from build.properties and the user's config, console level filtering
 * and colour codes, and buffered writing to a log file.
 */
package tv.telvaza.tools.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tv.telvaza.tools.config.SharedSettings;
import tv.telvaza.tools.versioning.VersionInformation;

public class LoggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Field to saved value, filled by keepState and written back by restoreState.
     */
    private final Map<Field, Object> saved = new HashMap<>();
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Logger is shared by every test in the JVM: keep its state and put it back afterwards. */
    @Before
    public void keepState() throws Exception {
        Logger.forceWrite();
        for (Field field : Logger.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                Object value = field.get(null);
                // HashMap values are copied so changes made during the test do not reach the saved
                // map; other values are kept as they are.
                saved.put(field, value instanceof HashMap ? new HashMap<>((HashMap<?, ?>) value) : value);
            }
        }
        Logger.setLevel(LogLevel.all);
        Logger.enableColors();
        // Autoflush with UTF-8, so the buffer holds each line as soon as it is printed and decodes
        // with the same charset.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void restoreState() throws Exception {
        System.setOut(console);
        Logger.forceWrite();
        for (Map.Entry<Field, Object> entry : saved.entrySet()) entry.getKey().set(null, entry.getValue());
    }

    @Test(timeout = 20000)
    public void viewerShowsBufferedAndLaterLines() throws Exception {
        // With a force number of 1000 the line stays buffered, so the viewer must show lines held
        // in memory, not only new ones.
        Logger.setForceNumber(1000);
        Logger.u("buffered line");
        // Frames open before the call are excluded so a viewer left by an earlier test is not
        // taken.
        Set<Frame> before = new HashSet<>(Arrays.asList(Frame.getFrames()));
        Logger.main(new String[0]);
        LogViewer viewer = null;
        while (viewer == null) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames())
                if (frame instanceof LogViewer && frame.isShowing() && !before.contains(frame)) viewer = (LogViewer) frame;
        }
        try {
            // The viewer's title is the application name Logger held before the test.
            assertEquals(saved.get(Logger.class.getDeclaredField("applicationName")), viewer.getTitle());
            assertTrue(text(viewer).contains("\tbuffered line\n"));
            Logger.n("later line");
            while (!text(viewer).contains("\tlater line\n")) Thread.sleep(100);
        } finally {
            viewer.dispose();
        }
    }

    @Test
    public void introFromBuildPropertiesNamesTheFileAndTakesTheLevel() throws Exception {
        // build.properties in the temporary root gives the module name, author, version and
        // release date for the intro.
        Files.write(tmp.newFile("build.properties").toPath(), Arrays.asList("author=Sara", "server.name=Intro Test",
                "release.version=2.1", "release.year=1403", "release.month=1", "release.day=5"));
        // A fake home folder with a config file that sets the log level to massive, read through
        // SharedSettings.
        File home = tmp.newFolder("home");
        new File(home, ".iptv").mkdirs();
        Files.write(new File(home, ".iptv/config.properties").toPath(),
                Arrays.asList("shared.version=1", "shared.SharedSettings.loglevel=massive"));
        String userHome = System.getProperty("user.home");
        // VersionInformation's cached instance is cleared so it rereads from the new location, and
        // the old one is kept for the finally step.
        Field cached = VersionInformation.class.getDeclaredField("instance");
        cached.setAccessible(true);
        Object version = cached.get(null);
        try {
            System.setProperty("user.home", home.getPath());
            cached.set(null, null);
            VersionInformation.defineFileLocation(tmp.getRoot().getPath());
            // The level is set to urgent first, so the asserts below prove the intro replaced it
            // with the configured level.
            Logger.setLevel(LogLevel.urgent);
            Logger.disableColors();
            Logger.showApplicationIntro();
            assertEquals(SharedSettings.i().getLevel(), Logger.getLogLevel());
            assertNotEquals(LogLevel.urgent, Logger.getLogLevel());
        } finally {
            cached.set(null, version);
            VersionInformation.defineFileLocation((String) null);
            System.setProperty("user.home", userHome);
        }
        // The log file name is the server name with its space turned into an underscore, under
        // logs in the working folder.
        String log = new String(Files.readAllBytes(new File("logs/Intro_Test_logs.txt").toPath()), "UTF-8");
        // Month and day are written with two digits: month 1 becomes 01 and day 5 becomes 05.
        assertTrue(log, log.contains("Module: Intro Test\nAuthor: Sara\nRelease Date: 1403/01/05\nVersion: 2.1\n"));
        Matcher running = Pattern.compile("Running Date: (\\d{4})/(\\d\\d)/(\\d\\d)\nRunning Time: \\d\\d:\\d\\d:\\d\\d\n").matcher(log);
        assertTrue(log, running.find());
        int year = Integer.parseInt(running.group(1)), month = Integer.parseInt(running.group(2));
        int gregorian = Calendar.getInstance().get(Calendar.YEAR);
        // The logged year must equal the Gregorian year minus 621, or minus 622 when the logged
        // month is 10 or more while the Gregorian month is one of the first three (Calendar.MONTH
        // below 3, counted from zero).
        assertEquals(gregorian - (month >= 10 && Calendar.getInstance().get(Calendar.MONTH) < 3 ? 622 : 621), year);
    }

    @Test
    public void levelFilterHeadersColorsAndFlag() throws Exception {
        // At level normal the mn line is filtered out while the n and u lines are printed.
        Logger.setLevel(LogLevel.normal);
        Logger.changeCategory("NET", Logger.ANSI_CYAN);
        Logger.n("first");
        Logger.n("second");
        Logger.mn("hidden");
        Logger.u("third");
        String text = out.toString("UTF-8");
        assertFalse(text.contains("hidden"));
        // Splitting with -1 counts the NET headers: two separators in the output give three parts,
        // so exactly two headers.
        assertEquals(2, text.split("NET \t ", -1).length - 1);
        // The second line is wrapped in the bold and cyan codes and ends with the reset code.
        assertTrue(text, text.contains("\u001B[1m\u001B[36msecond\u001B[0m"));

        Logger.setLevel("no such level");
        // An unknown level name sets the level to all rather than keeping normal set above.
        assertEquals(LogLevel.all, Logger.getLogLevel());
        Logger.enableApplicationFlag("Encoder01", Logger.ANSI_BLUE);
        Logger.disableColors();
        out.reset();
        Logger.a("plain");
        text = out.toString("UTF-8");
        // Only the tail of the flag, "01:", is checked before the text.
        assertTrue(text, text.endsWith("01:plain\n"));
        assertFalse(text, text.contains("\u001B"));
    }

    @Test
    public void writesAfterForceNumberLinesWithExceptions() throws Exception {
        File file = new File(tmp.getRoot(), "sub/app.txt");
        Logger.setLogFolder(file.getPath());
        // A force number of 3 makes the third line that passes the level filter write the buffer;
        // filtered lines do not count.
        Logger.setForceNumber(3);
        Logger.setLevel(LogLevel.urgent);
        Logger.n("filtered");
        Logger.u("one");
        Logger.e(new IllegalStateException("boom"), "failed");
        // After two passing lines nothing is written yet; File.length() also gives 0 when the file
        // does not exist.
        assertEquals(0, file.length());
        Logger.u("three");
        String log = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(log, log.contains("filtered"));
        // The error line uses level disable with category ERROR, then the message, the exception
        // footprint and the stack trace; the later urgent line keeps the ERROR category.
        assertTrue(log, log.matches("urgent@\\w+ \t \\d+\tone\r\n"
                + "disable@ERROR \t \\d+\tfailed\r\n.*error was: boom\r\n"
                + Logger.EXCEPTION_FOOTPRINT + "boom-+\r\njava.lang.IllegalStateException: boom\n(?s).*"
                + "urgent@ERROR \t \\d+\tthree\r\n"));

        // a bare name: the log file stands in the working folder
        File bare = new File("bare.log");
        try {
            // Given a bare name, the file is written in the working folder, and forceWrite writes
            // the buffer without waiting for the force number.
            Logger.setLogFolder("bare.log");
            Logger.u("bare line");
            Logger.forceWrite();
            assertTrue(new String(Files.readAllBytes(bare.toPath()), "UTF-8").contains("\tbare line\r\n"));
        } finally {
            bare.delete();
        }
    }

    private static String text(LogViewer viewer) throws Exception {
        String[] text = new String[1];
        // The text area is read on the event thread, and the one-element array carries the result
        // out of the lambda.
        EventQueue.invokeAndWait(() -> text[0] = LogClientTest.find(viewer, JTextArea.class).getText());
        return text[0];
    }
}
