package tv.telvaza.tools.owghat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class DayNightDetectorTest {

    @Test
    public void dayAtNoonNightAtMidnight() {
        TimeZone old = TimeZone.getDefault();
        try {
            // daylight saving of 12 hours that is not in force before the year 3000
            SimpleTimeZone zone = new SimpleTimeZone(0, "NotYet", Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0,
                    0, 12 * 3600000);
            zone.setStartYear(3000);
            TimeZone.setDefault(zone);
            assertTrue(DayNightDetector.isDay(12, 0, 0, 0));
            assertFalse(DayNightDetector.isDay(0, 0, 0, 0));
            assertFalse(DayNightDetector.isDay(23, 0, 0, 0));

            // a zone where it is now about noon, on its own meridian; then one where it is midnight
            int offset = (int) (43200000L - System.currentTimeMillis() % 86400000L);
            TimeZone.setDefault(new SimpleTimeZone(offset, "Noon"));
            assertTrue(DayNightDetector.isDay(0, offset / 240000d));
            offset += offset > 0 ? -43200000 : 43200000;
            TimeZone.setDefault(new SimpleTimeZone(offset, "Midnight"));
            assertFalse(DayNightDetector.isDay(0, offset / 240000d));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
