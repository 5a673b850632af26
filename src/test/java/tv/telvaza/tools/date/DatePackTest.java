/*
 * Checks DatePack, which holds a year, month and day in the fa or en calendar and marks the month
 * or day as unknown. It is checked through its epoch and database forms and through conversion
 * between locales. The default zone is set to Asia/Tehran once for the class and put back
 * afterwards, because the expected epochs are local times there.
 */
package tv.telvaza.tools.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatePackTest {

    private static TimeZone zone;

    @BeforeClass
    public static void tehran() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @AfterClass
    public static void restore() {
        TimeZone.setDefault(zone);
    }

    private static String fields(DatePack pack) {
        return pack.getYear() + "/" + pack.getMonth() + "/" + pack.getDay();
    }

    @Test
    public void roundTripsInFaAndEnWithUnknownParts() {
        DatePack fa = new DatePack("fa", 1399, 7, 9);
        assertEquals(1601411400000L, fa.getEpochDate()); // 2020-09-30 00:00 in Tehran
        assertEquals("1399/7/9", fields(new DatePack("fa", fa.getDatabaseDate())));

        DatePack faYear = new DatePack("fa", 1399);
        // The two low bits of the database value flag an unknown month and an unknown day, and a
        // year-only pack sets both.
        assertEquals(3, faYear.getDatabaseDate() & 3); // both flags
        assertEquals("1399/-1/-1", fields(new DatePack("fa", faYear.getDatabaseDate())));
        // The day is unknown, so the conversion works from the first of the month, and the result
        // keeps its day unknown.
        DatePack en = DatePack.convertByLocale(new DatePack("fa", 1399, 7), "en");
        assertEquals("2020/9/-1", fields(en)); // 1399/07/01 is 2020-09-22
        assertTrue(en.isUnknownDay() && !en.isUnknownMonth());

        // midnight, as in fa, whatever the time of day
        assertEquals(1601411400000L, new DatePack("en", 2020, 9, 30).getEpochDate());
        DatePack enPack = new DatePack("en", 2020, 7);
        assertEquals("2020/7/-1", fields(new DatePack("en", enPack.getDatabaseDate())));
        assertEquals("1399/4/-1", fields(DatePack.convertByLocale(enPack, "fa")));

        // an epoch with an unknown month, before 1970
        DatePack old = new DatePack("fa", -630806400000L, true, false); // 1950-01-05
        // The booleans mark the month unknown and the day known, so day 15 is kept while the month
        // reads -1, and the epoch still comes back unchanged.
        assertEquals("1328/-1/15", fields(old));
        assertEquals(-630806400000L, old.getEpochDate());

        fa.setDay(-1);
        // Setting day -1 moves the epoch to the first of the month: 1601411400000 − 1600720200000
        // = 691200000 ms, which is eight days before day 9.
        assertEquals(1600720200000L, fa.getEpochDate()); // 1399/07/01
        assertTrue(fa.isUnknownDay());
    }
}
