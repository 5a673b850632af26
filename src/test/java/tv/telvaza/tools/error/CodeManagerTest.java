/*
 * Exercises CodeManager, which loads error-code JSON files from the class path and finds codes
 * either by a comma-separated code path or by name. Before each test the user.home system property
 * is pointed at a JUnit temporary folder, so the dictionary files the manager writes land under
 * that folder's .iptv/dictionary tree; the real value is put back after each test. The tests cover
 * the printing main method, merging several code files in load order, falling back to parent
 * codes, lookups by name path and by bare name, caching of the returned objects, and the minified
 * and full dictionary files that setMinimumFile writes.
 */
package tv.telvaza.tools.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeManagerTest {
    /**
     * A second code file, given as a class-path resource; MessageHelperTest reuses it for its own
     * CodeManager bean.
     */
    static final String MORE = "tv/telvaza/tools/error/more_codes.json";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * The user.home value from before each test, so restoreHome can put it back; without it, later
     * tests in the same JVM would keep writing into a deleted temporary folder.
     */
    private String realHome;

    @Before
    public void setHome() {
        realHome = System.getProperty("user.home");
        // This has to happen before any CodeManager is created, because the tests expect the
        // dictionary files under this folder.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    @Test
    public void mainPrintsTheCodesItAsksFor() throws Exception {
        // Standard out is swapped for a UTF-8 buffer around main and restored in finally, so
        // System.out still works for other tests even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            CodeManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        List<String> codes = new ArrayList<>();
        // Takes the code value from each printed line that starts with Code{code='...'; multiline
        // mode makes ^ match at every line start, and the list keeps the order in which main
        // printed.
        Matcher m = Pattern.compile("(?m)^Code\\{code='([^']*)'").matcher(printed.toString("UTF-8"));
        while (m.find())
            codes.add(m.group(1));
        // 200,1, 202,13 and 202,14 fall back to their parents; the name path and the bare name
        // under the unique code both give 400,1
        assertEquals(Arrays.asList("200", "200", "201", "201,1", "201,2", "202", "202,1", "202,2", "202,3", "304",
                "400,1", "400,1", "202", "202"), codes);
        // main also leaves a dictionary.json under the redirected home, in a folder named with the
        // same "_dictionary" suffix that setMinimumFile uses below.
        assertTrue(Files.isRegularFile(home.getRoot().toPath().resolve(".iptv/dictionary/_dictionary/dictionary.json")));
    }

    @Test
    public void pathsNamesFilesAndCache() throws Exception {
        // The files are class-path resources, applied in the order given.
        CodeManager manager = new CodeManager("shared_codes.json", MORE);
        // the later file replaces 304, the rest of the first file stays
        assertEquals("Same as before", manager.getStringByCode("304").getLocale().get("en"));
        assertEquals("Partly done", manager.getStringByCode("202").getLocale().get("en"));
        assertEquals("Cancelled", manager.getStringByCode("202,3").getLocale().get("en"));
        // An unknown child 99 under 202 falls back to its parent, so the Code returned reports
        // "202" rather than being null.
        assertEquals("202", manager.getStringByCode("202,99").getCode());

        // by name the code is still the code path
        Code timedOut = manager.getStringByName("partial,timedOut");
        assertEquals("202,2", timedOut.getCode());
        assertEquals("Timed out", timedOut.getLocale().get("en"));
        // A dotted name is accepted by name lookup as well and resolves to code 410.
        assertEquals("410", manager.getStringByName("tv.telvaza.titleMissing").getCode());
        // a bare name under nested unique codes reaches the third level
        Code empty = manager.getStringByName("empty");
        assertEquals("600,2,3", empty.getCode());
        assertEquals("Empty form", empty.getLocale().get("en"));
        assertEquals("Empty form", manager.getStringByName("input,form,empty").getLocale().get("en"));

        // Lookups that match nothing, including an empty code string, return null rather than
        // throwing.
        assertNull(manager.getStringByCode("999"));
        assertNull(manager.getStringByName("nothing"));
        assertNull(manager.getStringByCode(""));

        // assertSame shows that repeated lookups return the cached instance, not a new copy; the
        // next line shows that a bare name and its full name path share one entry.
        assertSame(manager.getStringByCode("201,2"), manager.getStringByCode("201,2"));
        assertSame(manager.getStringByName("noSuchId"), manager.getStringByName("dataNoValid,noSuchId"));
    }

    @Test
    public void setMinimumFileWritesBothDictionariesUnderTheHome() throws Exception {
        CodeManager manager = new CodeManager("shared_codes.json");
        // Before setMinimumFile the minified file name is null; DictionaryDownloaderTest checks
        // that the downloader then serves empty bodies.
        assertNull(manager.getMinifiedJsonFile());
        manager.setMinimumFile("app");
        Path folder = home.getRoot().toPath().resolve(".iptv/dictionary/app_dictionary");
        // The folder is <home>/.iptv/dictionary/<prefix>_dictionary, which here is app_dictionary.
        assertEquals(folder.toString(), manager.getDictionaryJsonFolder());
        String min = new String(Files.readAllBytes(folder.resolve(manager.getMinifiedJsonFile())), StandardCharsets.UTF_8);
        String full = new String(Files.readAllBytes(folder.resolve(manager.getMainJsonFile())), StandardCharsets.UTF_8);
        // only @Expose fields: codes and their locale
        assertTrue(min.contains("\"304\":{\"locale\":{"));
        // The minified output has no line breaks and drops the name and details fields, while the
        // full file is pretty-printed with ": " separators and keeps both.
        assertFalse(min.contains("name") || min.contains("details") || min.contains("\n"));
        assertTrue(full.contains("\"name\": \"dataNoValid\""));
        assertTrue(full.contains("\"details\": {"));
    }
}
