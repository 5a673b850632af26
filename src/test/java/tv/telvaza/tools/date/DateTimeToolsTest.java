/*
 * Covers how DateTimeTools formats epochs in Persian, English and Arabic, parses Shamsi date
 * strings, finds the starts of days and intervals, and validates and converts time and date
 * strings. The class fixes the default zone to Asia/Tehran and loads the dictionary folders from
 * LookupDictionaryTest. It saves the dictionary's prior state first, then restores that state and
 * the zone after all tests have run.
 */
package tv.telvaza.tools.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tv.telvaza.tools.internatianalization.LookupDictionary;
import tv.telvaza.tools.internatianalization.LookupDictionaryTest;

public class DateTimeToolsTest {

    /** 2020-09-30 14:05:09 in Tehran, a Wednesday: 1399/07/09 */
    private static final long TIME = 1601462109000L;
    /**
     * Local midnight of the same day as TIME; TIME − MIDNIGHT = 50709000 ms, which is 14 h 5 min 9
     * s.
     */
    private static final long MIDNIGHT = 1601411400000L;
    private static TimeZone zone;
    private static Object[] dictionary;

    @BeforeClass
    public static void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        // saveState must run before initDictFolders so the shared dictionary can be put back for
        // other test classes.
        dictionary = LookupDictionaryTest.saveState();
        LookupDictionary.initDictFolders(LookupDictionaryTest.dictFolder());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        LookupDictionaryTest.restoreState(dictionary);
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatsInFaEnAndAnotherLanguage() {
        // The flags pick month names, the time and the weekday. With month names off the date is
        // numeric and zero-padded, in the language's own digits.
        assertEquals("چهارشنبه ۱۳۹۹/۰۷/۰۹ ۱۴:۰۵:۰۹", DateTimeTools.getFormattedTextFromDate(TIME, false, true, true, "fa"));
        assertEquals("۹ مهر ۱۳۹۹", DateTimeTools.getFormattedTextFromDate(TIME, true, false, false, "fa"));
        assertEquals("Wednesday 30 September 2020 14:05:09", DateTimeTools.getFormattedTextFromDate(TIME, true, true, true, "en"));
        // ar has its digits and month names, its weekdays fall back to en
        assertEquals("Wednesday ٣٠ سبتمبر ٢٠٢٠", DateTimeTools.getFormattedTextFromDate(TIME, true, false, true, "ar"));
        assertEquals("٢٠٢٠/٠٩/٣٠", DateTimeTools.getFormattedTextFromDate(TIME, false, false, false, "ar"));
        // getDateFromEpoch uses ASCII digits; with both flags on, the time follows the date.
        assertEquals("1399/07/09 14:05:09", DateTimeTools.getDateFromEpoch(TIME, true, true));
    }

    @Test
    public void findsEpochsAndDayStarts() {
        // Input is day/month/year. 0099 is read as 1399, leading spaces and trailing text are
        // ignored, and the short form 9/7/99 gives -1.
        assertEquals(MIDNIGHT, DateTimeTools.getEpochFromShamsi("09/07/1399"));
        assertEquals(MIDNIGHT, DateTimeTools.getEpochFromShamsi(" 09/07/0099 and more"));
        assertEquals(-1, DateTimeTools.getEpochFromShamsi("9/7/99"));
        assertEquals(MIDNIGHT, DateTimeTools.getBeginOfDay(TIME));
        assertEquals(MIDNIGHT, DateTimeTools.getBeginOfDay(MIDNIGHT));
        // Intervals are counted on local time: 14 whole hours fit before 14:05:09, so the start
        // falls exactly on a local hour.
        assertEquals(MIDNIGHT + 14 * 3600000L, DateTimeTools.getBeginOfInterval(TIME, 3600000L));
    }

    @Test
    public void checksAndConvertsTimes() {
        assertTrue(DateTimeTools.checkTime("23:59:59"));
        // Hours run 00–23 and minutes 00–59, and each field has exactly two digits.
        assertFalse(DateTimeTools.checkTime("24:00:00"));
        assertFalse(DateTimeTools.checkTime("12:60:00"));
        assertFalse(DateTimeTools.checkTime("1:00:00"));
        // checkDate reads yy/mm/dd as a Shamsi date. Month 12 has a 30th day in 99 but not in 98,
        // and month 7 has only 30 days.
        assertTrue(DateTimeTools.checkDate("99/12/30"));
        assertFalse(DateTimeTools.checkDate("98/12/30"));
        assertFalse(DateTimeTools.checkDate("99/07/31"));
        assertFalse(DateTimeTools.checkDate("99/13/01"));
        // The date and the time must be separated by a space.
        assertTrue(DateTimeTools.checkDateTime("03/12/30 23:59:59"));
        assertFalse(DateTimeTools.checkDateTime("03/12/30T23:59:59"));
        // 01:02:03 is 3600000 + 120000 + 3000 = 3723000 ms; with false the same fields are read
        // without colons.
        assertEquals(3723000L, DateTimeTools.getLong("01:02:03"));
        assertEquals(3723000L, DateTimeTools.getLong("010203", false));
        // Hours do not wrap at 24: 90000000 ms is 25 h.
        assertEquals("25:00:00", DateTimeTools.getTime(90000000L));
        assertEquals("010203", DateTimeTools.getTime(3723000L, false));
        assertArrayEquals(new int[]{1, 2, 3}, DateTimeTools.getTimeInArray(3723000L));
    }
}
