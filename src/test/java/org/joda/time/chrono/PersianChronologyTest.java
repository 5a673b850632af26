/*
 * Checks PersianChronology against fixed dates: 31-day months 1 to 6, 30-day months after them, a
 * 30th Esfand only in leap years, clamping when months or years are added, a day-by-day sweep, and
 * how instances are cached per zone.
 */
package org.joda.time.chrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.junit.Test;

public class PersianChronologyTest {

    private static final PersianChronology UTC = PersianChronology.getInstanceUTC();

    @Test
    public void fieldsFollowTheMonthLengthsAndLeapYears() {
        // Noon UTC on 2025-03-20 must land on 30 Esfand 1403, the leap year's day 366.
        LocalDate lastOf1403 = new LocalDate(new DateTime(2025, 3, 20, 12, 0, DateTimeZone.UTC).getMillis(), UTC);
        assertEquals(new LocalDate(1403, 12, 30, UTC), lastOf1403);
        assertEquals(366, lastOf1403.getDayOfYear());
        assertTrue(lastOf1403.year().isLeap());
        assertFalse(new LocalDate(1404, 1, 1, UTC).year().isLeap());
        assertEquals(29, new LocalDate(1404, 12, 1, UTC).dayOfMonth().getMaximumValue());
        // Six 31-day months come first, so the first of month 7 is day 6 * 31 + 1 = 187.
        assertEquals(187, new LocalDate(1403, 7, 1, UTC).getDayOfYear());
        assertEquals(7, new LocalDate(1403, 6, 31, UTC).plusDays(1).getMonthOfYear());

        // adding a month across Esfand, and a year from a leap day
        assertEquals(new LocalDate(1403, 12, 30, UTC), new LocalDate(1403, 11, 30, UTC).plusMonths(1));
        assertEquals(new LocalDate(1404, 1, 30, UTC), new LocalDate(1403, 12, 30, UTC).plusMonths(1));
        // A year on from 30 Esfand clamps to 29 because 1404 is not leap; the next line clamps day
        // 31 of month 6 to 30 of month 7 the same way.
        assertEquals(new LocalDate(1404, 12, 29, UTC), new LocalDate(1403, 12, 30, UTC).plusYears(1));
        assertEquals(new LocalDate(1404, 7, 30, UTC), new LocalDate(1404, 6, 31, UTC).plusMonths(1));
        // Four years less one day is 47 whole months, not 48.
        assertEquals(47, Months.monthsBetween(new LocalDate(1399, 7, 9, UTC), new LocalDate(1403, 7, 8, UTC)).getMonths());

        // day by day over two cycles, the fields agree with plain day counting
        LocalDate start = new LocalDate(1380, 1, 1, UTC);
        long millis = start.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        for (int i = 0; i < 24200; i += 1) {
            // The L suffix makes i * 86400000 a long; in int it would overflow from day 25 on,
            // since 25 * 86400000 is past Integer.MAX_VALUE.
            LocalDate day = new LocalDate(millis + i * 86400000L, UTC);
            assertEquals(start.plusDays(i), day);
            int month = day.getMonthOfYear();
            // For example 10 Mehr, month 7, gives 186 + 0 * 30 + 10 = 196.
            assertEquals((month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day.getDayOfMonth(), day.getDayOfYear());
        }
    }

    @Test
    public void zonedInstancesMeetTheAnchorsAtLocalMidnight() {
        DateTimeZone tehran = DateTimeZone.forID("Asia/Tehran");
        PersianChronology zoned = PersianChronology.getInstance(tehran);
        // Instances are cached per zone, and withUTC and withZone hand back the cached ones.
        assertSame(zoned, PersianChronology.getInstance(tehran));
        assertSame(UTC, zoned.withUTC());
        assertSame(zoned, UTC.withZone(tehran));
        assertEquals(new DateTime(2021, 3, 21, 0, 0, tehran).getMillis(), new DateTime(1400, 1, 1, 0, 0, zoned).getMillis());
        assertEquals(new DateTime(2020, 9, 30, 0, 0, tehran).getMillis(), new DateTime(1399, 7, 9, 0, 0, zoned).getMillis());
        assertEquals("AP", new LocalDate(1403, 1, 1, UTC).era().getAsText());
    }
}
