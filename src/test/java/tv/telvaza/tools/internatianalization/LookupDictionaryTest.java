/*
 * Tests LookupDictionary, which keeps its state in static fields, so each test saves those fields
 * by reflection, gives the caches fresh empty maps, and puts the originals back afterwards. One
 * test loads dictionaries from the "dict" test resource folder and checks lookups with inputs,
 * digit and weekday translation, and spoken durations. The other loads the same resources from the
 * class path and checks fallbacks, replacing a string at run time, and XML export. saveState and
 * restoreState are public and static so that other tests can isolate themselves the same way.
 */
package tv.telvaza.tools.internatianalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LookupDictionaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Object[] saved;

    /**
     * Names of LookupDictionary's private static fields; the order matters, because saveState
     * keeps the first three as they are and empties only the four caches after them.
     */
    private static final String[] STATE = {"parentAddress", "packageAddressed", "namePattern", "languageToBoundle",
            "digitArrays", "weekdayArrays", "overrideMap"};

    /**
     * Keeps the shared static state aside and starts from empty caches; give the result back to
     * restoreState.
     */
    public static Object[] saveState() throws Exception {
        Object[] state = new Object[STATE.length];
        for (int i = 0; i < STATE.length; i++) {
            Field field = LookupDictionary.class.getDeclaredField(STATE[i]);
            field.setAccessible(true);
            state[i] = field.get(null);
            // Indices 3 and up are the map caches; swapping in empty HashMaps makes each test load
            // its dictionaries afresh.
            if (i > 2) {
                field.set(null, new HashMap<>());
            }
        }
        return state;
    }

    public static void restoreState(Object[] state) throws Exception {
        for (int i = 0; i < STATE.length; i++) {
            Field field = LookupDictionary.class.getDeclaredField(STATE[i]);
            field.setAccessible(true);
            // Puts back the exact objects that were saved, including the caches the test replaced.
            field.set(null, state[i]);
        }
    }

    /** the test dictionaries as a folder */
    public static String dictFolder() throws Exception {
        // Resolved relative to this class's package, so "dict" sits beside the class in the test
        // resources; toURI turns it into a file path, which works only while the resources are on
        // disk rather than in a jar.
        return new File(LookupDictionaryTest.class.getResource("dict").toURI()).getPath();
    }

    @Before
    public void setUp() throws Exception {
        saved = saveState();
    }

    @After
    public void tearDown() throws Exception {
        restoreState(saved);
    }

    @Test
    public void translatesFromAFolder() throws Exception {
        LookupDictionary.initDictFolders(dictFolder());
        // The first input "3" is used as literal text, while the second, a key, appears as its
        // translation "Book" in both places the message uses it.
        assertEquals("3 has Book and Book here", LookupDictionary.getString("en", "msg.greet", "3", "item.name"));
        assertEquals("کتاب", LookupDictionary.getString("fa", "item.name"));
        assertEquals("۱۳۹۹/۰۷", LookupDictionary.getNumberInLang("1399/07", "fa"));
        // Persian digits become Latin for en, even in mixed input.
        assertEquals("12", LookupDictionary.getNumberInLang("۱2", "en"));
        assertEquals("چهارشنبه", LookupDictionary.getWeekDayInLang(Calendar.WEDNESDAY, "fa"));
        // 3,725 seconds is 1 hour, 2 minutes and 5 seconds, yet only hours and minutes appear
        // here, while 125 seconds below keeps its seconds.
        assertEquals("1 hour and 2 minutes", LookupDictionary.getTimeInLang(3725, "en"));
        // 7,200,500 ms is 2 hours and half a second; only the hours are shown.
        assertEquals("۲ ساعت", LookupDictionary.getMilisecondsTimeInLang(7200500, "fa"));
        assertEquals("2 minutes and 5 seconds", LookupDictionary.getTimeInLang(125, "en"));
        assertTrue(Collections.list(LookupDictionary.getAllKeys("ar")).contains("week.month9"));
    }

    @Test
    public void readsTheClassPathWithOverridesAndFallbacks() throws Exception {
        // The class-path location uses ~ where the package separators would go.
        LookupDictionary.initDictFolders("tv~telvaza~tools~internatianalization~dict", true);
        assertEquals("Anything", LookupDictionary.getString("en", "any.word"));
        // too few inputs, a missing tag, and an unknown language read from the en bundle
        assertEquals("msg.greet", LookupDictionary.getString("en", "msg.greet", "3"));
        assertEquals("no.such", LookupDictionary.getString("en", "no.such"));
        assertEquals("Book", LookupDictionary.getString("xx", "item.name"));

        // The replacement takes effect at once and is also used when the key appears as an input
        // to another message.
        LookupDictionary.replaceString("en", "item.name", "Pen");
        assertEquals("3 has Pen and Pen here", LookupDictionary.getString("en", "msg.greet", "3", "item.name"));

        File xml = tmp.newFile("en.xml");
        // The trailing inputs "5" and "item.name" fill any message that takes them, so msg.greet
        // is written fully expanded; each key's part before the dot becomes a cat element and the
        // rest a word tag, and the star in *any.word does not appear in the output.
        LookupDictionary.generateDictionaryXml(new String[]{"item.name", "*any.word", "msg.greet"}, "en", xml.getPath(),
                "5", "item.name");
        // Whitespace between tags is removed, so the checks do not depend on indentation.
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
        assertTrue(text, text.contains("<dictionary>"));
        assertTrue(text, text.contains("<cat name=\"item\"><word tag=\"name\">Pen</word></cat>"));
        assertTrue(text, text.contains("<cat name=\"any\"><word tag=\"word\">Anything</word></cat>"));
        assertTrue(text, text.contains("<cat name=\"msg\"><word tag=\"greet\">5 has Pen and Pen here</word></cat>"));
    }
}
