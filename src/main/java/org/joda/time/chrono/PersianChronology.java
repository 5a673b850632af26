/*
 * Implements the arithmetic Persian calendar as a Joda-Time chronology. BasicChronology asks it
 * for year starts, month lengths and month offsets, and builds the date fields from them. Year
 * starts come from daysBefore, which counts whole 33-year cycles plus the years and leap days of
 * the last partial cycle, then are shifted onto days since 1970-01-01 by DAYS_YEAR_0. Instances
 * are cached per zone: the UTC one is limited to years from 1, and every other zone wraps it in a
 * ZonedChronology. The static fields must initialize in their written order, since the leap table
 * feeds DAYS_YEAR_0 and both feed the UTC instance.
 */
package org.joda.time.chrono;

import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;

/**
 * The Persian solar (Jalali) calendar with the arithmetic 33 year cycle: months 1-6 have 31 days,
 * 7-11 have 30 and month 12 has 29, or 30 in a leap year. A year is leap when its remainder by 33
 * is 1, 5, 9, 13, 17, 22, 26 or 30. There is one era, AP, and years start at 1.
 */
public final class PersianChronology extends BasicChronology {

    private static final long serialVersionUID = 1L;

    /** Singleton era field. */
    private static final DateTimeField ERA_FIELD = new BasicSingleEraDateTimeField("AP");

    private static final int MIN_YEAR = -292269337;
    private static final int MAX_YEAR = 292271022;

    private static final int CYCLE = 33;
    /**
     * 12053 days: 365 for each year plus one for each of the 8 leap remainders.
     */
    private static final int DAYS_PER_CYCLE = CYCLE * 365 + 8;
    /** Leap years in a cycle up to each remainder: LEAPS_BEFORE[r] counts leap remainders 1..r. */
    private static final int[] LEAPS_BEFORE = new int[CYCLE];
    /**
     * A mean year of 12053 / 33 days, about 365.2424, which gives 31556945454 ms after integer
     * division.
     */
    private static final long MILLIS_PER_YEAR = DAYS_PER_CYCLE * (long) DateTimeConstants.MILLIS_PER_DAY / CYCLE;

    static {
        // Runs before DAYS_YEAR_0, which is declared below, so daysBefore reads a filled table;
        // index 0 stays 0.
        int leaps = 0;
        for (int r = 1; r < CYCLE; r++) {
            if (isLeapRemainder(r)) {
                leaps++;
            }
            // For example, LEAPS_BEFORE[16] is 4, counting remainders 1, 5, 9 and 13.
            LEAPS_BEFORE[r] = leaps;
        }
    }

    /** 1 Farvardin 1403 fell on 2024-03-20, day 19802 after 1970-01-01. */
    private static final long DAYS_YEAR_0 = 19802L - daysBefore(1403);

    /**
     * One instance per zone; putIfAbsent below makes racing callers share whichever instance was
     * stored first.
     */
    private static final ConcurrentHashMap<DateTimeZone, PersianChronology> cCache =
            new ConcurrentHashMap<DateTimeZone, PersianChronology>();

    /**
     * Declared after cCache, which must already exist when getInstance runs during class
     * initialization.
     */
    private static final PersianChronology INSTANCE_UTC = getInstance(DateTimeZone.UTC);

    public static PersianChronology getInstanceUTC() {
        return INSTANCE_UTC;
    }

    public static PersianChronology getInstance() {
        return getInstance(DateTimeZone.getDefault());
    }

    /**
     * Null means the default zone. On a cache miss the UTC case builds a bare chronology and wraps
     * it in a LimitChronology whose lower limit is midnight of 1 Farvardin, year 1. Other zones
     * wrap the cached UTC instance, fetched recursively, in a ZonedChronology. If another thread
     * stored an instance meanwhile, that one is returned.
     */
    public static PersianChronology getInstance(DateTimeZone zone) {
        if (zone == null) {
            zone = DateTimeZone.getDefault();
        }
        PersianChronology chrono = cCache.get(zone);
        if (chrono == null) {
            if (zone == DateTimeZone.UTC) {
                chrono = new PersianChronology(null, null);
                // Limit to years from 1, as IslamicChronology does.
                DateTime lowerLimit = new DateTime(1, 1, 1, 0, 0, 0, 0, chrono);
                chrono = new PersianChronology(LimitChronology.getInstance(chrono, lowerLimit, null), null);
            } else {
                chrono = new PersianChronology(ZonedChronology.getInstance(getInstance(DateTimeZone.UTC), zone), null);
            }
            PersianChronology oldChrono = cCache.putIfAbsent(zone, chrono);
            if (oldChrono != null) {
                chrono = oldChrono;
            }
        }
        return chrono;
    }

    PersianChronology(Chronology base, Object param) {
        // 4 is the minimum number of days in a year's first week, as BasicChronology takes it.
        super(base, param, 4);
    }

    /**
     * Replaces a deserialized copy with the cached instance of its zone; a copy with no base
     * resolves to the UTC instance.
     */
    private Object readResolve() {
        Chronology base = getBase();
        return base == null ? getInstanceUTC() : getInstance(base.getZone());
    }

    public Chronology withUTC() {
        return INSTANCE_UTC;
    }

    public Chronology withZone(DateTimeZone zone) {
        if (zone == null) {
            zone = DateTimeZone.getDefault();
        }
        // The same zone returns this; any other zone goes through the cache.
        return zone == getZone() ? this : getInstance(zone);
    }

    private static boolean isLeapRemainder(int r) {
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    /** Days from the start of year 1 to the start of the given year. */
    private static long daysBefore(int year) {
        // floorDiv and floorMod keep negative years on the right cycle. For year 0, cycles is -1
        // and rest is 32, so the result is -12053 + 11680 + 8 = -365, one common year. For 1403,
        // 42 cycles and rest 16 give 506226 + 5840 + 4 = 512070.
        long cycles = Math.floorDiv(year - 1L, CYCLE);
        int rest = (int) Math.floorMod(year - 1L, CYCLE);
        return cycles * DAYS_PER_CYCLE + rest * 365L + LEAPS_BEFORE[rest];
    }

    boolean isLeapYear(int year) {
        // Uses the same remainder that daysBefore counts through LEAPS_BEFORE, so leap tests and
        // year starts agree.
        return isLeapRemainder(Math.floorMod(year, CYCLE));
    }

    int getDaysInYearMonth(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        // Months 7-11 are always 30 days; month 12 is 30 only in a leap year.
        return month <= 11 || isLeapYear(year) ? 30 : 29;
    }

    int getDaysInMonthMax(int month) {
        return month <= 6 ? 31 : 30;
    }

    long getTotalMillisByYearMonth(int year, int month) {
        int before = month - 1;
        // Days before the month: the first six months take 31 each, up to 186, and later ones take
        // 30. For month 8 this is 186 + 30 = 216.
        int days = before <= 6 ? before * 31 : 186 + (before - 6) * 30;
        return days * (long) DateTimeConstants.MILLIS_PER_DAY;
    }

    int getMonthOfYear(long millis, int year) {
        // Zero-based day within the year; millis must lie in the given year, so the difference is
        // not negative.
        int dayOfYear = (int) ((millis - getYearMillis(year)) / DateTimeConstants.MILLIS_PER_DAY);
        // The first 186 days split into 31-day months and the rest into 30-day months, capped at
        // 12. Day index 185 gives 6, 186 gives 7, and 365, the last day of a leap year, gives 179
        // / 30 + 7 = 12.
        return dayOfYear < 186 ? dayOfYear / 31 + 1 : Math.min(12, (dayOfYear - 186) / 30 + 7);
    }

    long getYearDifference(long minuendInstant, long subtrahendInstant) {
        int minuendYear = getYear(minuendInstant);
        int subtrahendYear = getYear(subtrahendInstant);
        long minuendRem = minuendInstant - getYearMillis(minuendYear);
        long subtrahendRem = subtrahendInstant - getYearMillis(subtrahendYear);
        int difference = minuendYear - subtrahendYear;
        // Counts only whole years: if the minuend lies earlier in its year than the subtrahend
        // does in its own, the last year is not complete.
        if (minuendRem < subtrahendRem) {
            difference--;
        }
        return difference;
    }

    long setYear(long instant, int year) {
        int thisYear = getYear(instant);
        int dayOfYear = getDayOfYear(instant, thisYear);
        int millisOfDay = getMillisOfDay(instant);
        // Day 366 exists only in leap years, so it moves to day 365 when the target year is
        // common.
        if (dayOfYear > 365 && !isLeapYear(year)) {
            dayOfYear--;
        }
        // Month 1 with the day of year as its day counts dayOfYear - 1 whole days from the year
        // start.
        return getYearMonthDayMillis(year, 1, dayOfYear) + millisOfDay;
    }

    long calculateFirstDayOfYearMillis(int year) {
        // DAYS_YEAR_0 is the epoch day of 1 Farvardin of year 1, since daysBefore(1) is 0. Adding
        // daysBefore(1403) = 512070 gives 19802, so year 1403 starts at 1710892800000 ms, midnight
        // UTC.
        return (DAYS_YEAR_0 + daysBefore(year)) * DateTimeConstants.MILLIS_PER_DAY;
    }

    int getMinYear() {
        return MIN_YEAR;
    }

    int getMaxYear() {
        return MAX_YEAR;
    }

    long getAverageMillisPerYear() {
        return MILLIS_PER_YEAR;
    }

    long getAverageMillisPerYearDividedByTwo() {
        return MILLIS_PER_YEAR / 2;
    }

    long getAverageMillisPerMonth() {
        return MILLIS_PER_YEAR / 12;
    }

    long getApproxMillisAtEpochDividedByTwo() {
        // Millis from the start of year 0 to 1970, halved.
        return -calculateFirstDayOfYearMillis(0) / 2;
    }

    protected void assemble(Fields fields) {
        // Only the bare chronology at the bottom of the wrapping defines fields, and wrapped
        // instances take theirs from the base. Era and month replace the defaults, and the months
        // duration is taken from the new month field.
        if (getBase() == null) {
            super.assemble(fields);
            fields.era = ERA_FIELD;
            fields.monthOfYear = new PersianMonthOfYearDateTimeField(this);
            fields.months = fields.monthOfYear.getDurationField();
        }
    }
}
