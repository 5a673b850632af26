/*
 * Checks how KhorshidiCalendar converts to the Gregorian calendar around year boundaries,
 * including the 30th day of month 12. It also checks the toString forms and the $-pattern
 * formatting. A new instance must hold today's date at local midnight, and setEpoch must keep the
 * time of day in the default zone.
 */
package tv.telvaza.tools.date;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class KhorshidiCalendarTest {

    private static String miladi(int year, int month, int day) {
        // getMiladi returns a java.util.Calendar, whose MONTH is zero-based, hence the + 1.
        Calendar c = KhorshidiCalendar.get(year, month, day).getMiladi();
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void convertsBothWaysAtTheAnchors() {
        assertEquals("2024-03-20", miladi(1403, 1, 1));
        assertEquals("2025-03-20", miladi(1403, 12, 30));
        assertEquals("2025-03-21", miladi(1404, 1, 1));
        assertEquals("2020-09-30", miladi(1399, 7, 9));
        assertEquals("2021-03-21", miladi(1400, 1, 1));

        KhorshidiCalendar k = new KhorshidiCalendar();
        // GregorianCalendar months are zero-based constants, and the time fields show up in
        // toString(true, true).
        k.setCalendar(new GregorianCalendar(2025, Calendar.MARCH, 20, 14, 5, 9));
        assertEquals("1403/12/30 14:05:09", k.toString(true, true));
        // The two flags add the year and the time; with both off only month and day remain.
        assertEquals("12/30", k.toString(false, false));
        // A digit in a token such as $y2% sets a zero-padded width.
        assertEquals("1403/12/30", k.toString("$y2%/$m2%/$d2%"));
    }

    @Test
    public void holdsTheTimeOfDayInTheDefaultZone() {
        TimeZone old = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
            KhorshidiCalendar today = new KhorshidiCalendar();
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // A fresh instance holds today's date at local midnight, not the current time.
            assertEquals(midnight.getTimeInMillis(), today.getMiladi().getTimeInMillis());

            // 2020-09-30 10:35:09 UTC is 14:05:09 in Tehran
            KhorshidiCalendar k = new KhorshidiCalendar();
            k.setEpoch(1601462109000L);
            assertEquals("1399/07/09 14:05:09", k.toString(true, true));
            assertEquals(1601462109000L, k.getMiladi().getTimeInMillis());
            // An unknown token such as $x3% is left as written. $i3% pads the minutes to three
            // digits and $s% is unpadded, and the final % stays as a literal.
            assertEquals("y=1399 m=7 $x3% 005:14:9%", k.toString("y=$y% m=$m% $x3% $i3%:$H2%:$s%%"));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
