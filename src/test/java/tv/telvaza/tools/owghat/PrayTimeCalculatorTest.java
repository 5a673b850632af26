/*
 * Checks PrayTimeCalculator.getTimes against reference clock times for a latitude, a longitude, a
 * zone offset in hours and an instant in milliseconds, allowing two minutes of error. One helper
 * turns expected "HH:MM" text into minutes and compares it with getIntValue; the other renders
 * every time of a result as one string, so two results can be compared whole. The cases cover a
 * fractional zone offset, an instant whose local date differs from its UTC date, a night when the
 * sun never sinks far enough below the horizon, and a place where the sun never rises.
 */
package tv.telvaza.tools.owghat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrayTimeCalculatorTest {

    /**
     * Joins getValue of every Times constant in declaration order, separated by spaces.
     */
    private static String all(OwghatTimes times) {
        StringBuilder text = new StringBuilder();
        for (Times time : Times.values()) {
            text.append(times.getValue(time)).append(' ');
        }
        return text.toString().trim();
    }

    private static void near(String expected, OwghatTimes times, Times time) {
        // For "04:44" this gives 4 × 60 + 44 = 284, which is compared with getIntValue as minutes
        // since midnight.
        int minutes = Integer.parseInt(expected.substring(0, 2)) * 60 + Integer.parseInt(expected.substring(3));
        assertTrue(time + " " + times.getValue(time), Math.abs(minutes - times.getIntValue(time)) <= 2);
    }

    @Test
    public void tehranReference() {
        // 2024-03-20 08:00 UTC
        OwghatTimes times = PrayTimeCalculator.getTimes(35.6892, 51.3890, 3.5, 1710921600000L);
        // Indexed by ordinal, so the entries must follow the declaration order of Times.
        String[] expected = "04:44 06:08 12:12 15:39 18:16 18:34 19:22".split(" ");
        for (Times time : Times.values()) {
            near(expected[time.ordinal()], times, time);
        }
    }

    @Test
    public void londonMidsummerAndPolarNight() {
        // 2024-06-20 23:30 UTC is already the 21st at zone 1
        OwghatTimes london = PrayTimeCalculator.getTimes(51.5074, -0.1278, 1, 1718926200000L);
        near("04:43", london, Times.sunrise);
        near("13:02", london, Times.dhuhr);
        near("21:21", london, Times.sunset);
        // The second instant is 45,000,000 ms (12.5 hours) later and still on the same local day
        // at offset 1, so the whole result must be identical.
        assertEquals(all(london), all(PrayTimeCalculator.getTimes(51.5074, -0.1278, 1, 1718971200000L)));
        // the sun never gets 17.7 degrees down: fajr at solar midnight
        near("01:02", london, Times.fajr);

        // Tromso, 2024-12-21: the sun never rises, sunrise and sunset at noon
        OwghatTimes tromso = PrayTimeCalculator.getTimes(69.65, 18.96, 1, 1734782400000L);
        assertEquals(tromso.getValue(Times.dhuhr), tromso.getValue(Times.sunrise));
        assertEquals(tromso.getValue(Times.dhuhr), tromso.getValue(Times.sunset));
    }
}
