/*
 * Holds a year/month/day date, where the month or day may be unknown, and keeps it in step with
 * one packed long: the epoch milliseconds of the date shifted left two bits, with bit 0 marking an
 * unknown month and bit 1 an unknown day. The int constructors and the setters build the packed
 * value through setExactDate, using KhorshidiCalendar when the locale is "fa" and
 * java.util.Calendar otherwise. The long constructors go the other way, through setFromExactDate.
 * Unknown parts are stored as -1 but computed as 1, so the packed instant is the first month or
 * day of the known period.
 */
package tv.telvaza.tools.date;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePack
{

    public static final int UNKNOWN_VALUE = -1;
    /**
     * Month and day used in the calendar computation when the field holds UNKNOWN_VALUE; the field
     * itself keeps -1 and a flag bit records that it is unknown.
     */
    public static final int UNKNOWN_VALUE_FOR_MONTH = 1;
    public static final int UNKNOWN_VALUE_FOR_DAY = 1;

    private String locale;
    /**
     * Packing example: epoch 1000 becomes 4000, an unknown month makes it 4001, and both parts
     * unknown make it 4003.
     */
    private long databaseDate; // lower 2 bits for type, other 62 bits for epoch

    private int year, month, day;

    /*
     * TYPE
     * ****** MEANING
     * 0 ===== all specified
     * 1 ===== month not specified
     * 2 ===== day not specified
     * 3 ===== month and day not specified
     */

    public DatePack(String locale, int year)
    {
        setValues(locale, year, UNKNOWN_VALUE, UNKNOWN_VALUE);
    }

    public DatePack(String locale, int year, int month)
    {
        setValues(locale, year, month, UNKNOWN_VALUE);
    }

    public DatePack(String locale, int year, int month, int day)
    {
        setValues(locale, year, month, day);
    }

    /**
     * The flag bits are read back from the packed value, so a value from getDatabaseDate restores
     * both the date and its unknown month or day.
     */
    public DatePack(String locale, long databaseDate)
    {
        this.locale = locale;
        this.databaseDate = databaseDate;
        setFromExactDate();
    }

    /**
     * setFromExactDate overwrites the month and day assigned below, so only the flag bits set here
     * decide which fields end up unknown.
     */
    public DatePack(String locale, long epochDate, boolean unknownMonth, boolean unknownDay)
    {
        this.locale = locale;

        databaseDate = epochDate << 2;

        if (unknownMonth)
        {
            month = UNKNOWN_VALUE;
            databaseDate |= 1;
        }

        if (unknownDay)
        {
            day = UNKNOWN_VALUE;
            databaseDate |= 2;
        }

        setFromExactDate();
    }

    /**
     * The same packed instant and flags are read again in the other locale, so year, month and day
     * are recomputed in that locale's calendar.
     */
    public static DatePack convertByLocale(DatePack datePack, String newLocale)
    {
        return new DatePack(newLocale, datePack.getDatabaseDate());
    }

    private void setValues(String locale, int year, int month, int day)
    {
        this.locale = locale;
        this.year = year;
        this.month = month;
        this.day = day;
        setExactDate();
    }

    /**
     * Example: locale fa, year 1400 and an unknown month compute the Miladi instant of 1400/1/1,
     * then set bit 0. The flags are rebuilt from the current fields on each call, so setting a
     * known value clears an earlier unknown flag.
     */
    private void setExactDate()
    {
        Calendar cal;
        if (locale.equalsIgnoreCase("fa"))
        {
            KhorshidiCalendar calendar = new KhorshidiCalendar();
            calendar.setDay(day == UNKNOWN_VALUE ? UNKNOWN_VALUE_FOR_DAY : day);
            calendar.setMonth(month == UNKNOWN_VALUE ? UNKNOWN_VALUE_FOR_MONTH : month);
            calendar.setYear(year);
            cal = calendar.getMiladi();
        }
        else
        {
            Locale localeObject = new Locale(locale);
            cal = Calendar.getInstance(localeObject);
            // Calendar months are zero based. The cleared time of day stays at midnight, as in the
            // fa branch, so equal dates pack to equal values.
            cal.clear();
            cal.set(year, (month == UNKNOWN_VALUE ? UNKNOWN_VALUE_FOR_MONTH : month) - 1, day == UNKNOWN_VALUE ? UNKNOWN_VALUE_FOR_DAY : day);
        }

        long epochDate = cal.getTimeInMillis();
        databaseDate = epochDate << 2;

        if (month == UNKNOWN_VALUE)
        {
            databaseDate |= 1;
        }

        if (day == UNKNOWN_VALUE)
        {
            databaseDate |= 2;
        }
    }

    /**
     * Splits the instant into fields in the default time zone. The flag bits then replace the
     * computed month and day with UNKNOWN_VALUE, because those fields only hold the placeholder
     * value 1.
     */
    private void setFromExactDate()
    {
        long epochDate = getEpochDate();

        if (locale.equalsIgnoreCase("fa"))
        {
            KhorshidiCalendar calendar = new KhorshidiCalendar();
            Calendar engCalendar = Calendar.getInstance(Locale.ENGLISH);
            engCalendar.setTime(new Date(epochDate));
            calendar.setCalendar(engCalendar);

            year = calendar.getYear();
            month = calendar.getMonth();
            day = calendar.getDay();
        }
        else
        {
            Locale localeObject = new Locale(locale);
            Calendar cal = Calendar.getInstance(localeObject);
            cal.setTime(new Date(epochDate));
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        if ((databaseDate & 1) > 0)
            month = UNKNOWN_VALUE;

        if ((databaseDate & 2) > 0)
            day = UNKNOWN_VALUE;
    }

    public boolean isUnknownDay()
    {
        return day == UNKNOWN_VALUE;
    }

    public boolean isUnknownMonth()
    {
        return month == UNKNOWN_VALUE;
    }

    public int getDay()
    {
        return day;
    }

    /**
     * Each setter rebuilds databaseDate, so passing UNKNOWN_VALUE marks that field unknown.
     */
    public void setDay(int day)
    {
        this.day = day;
        setExactDate();
    }

    public long getDatabaseDate()
    {
        return databaseDate;
    }

    public long getEpochDate()
    {
        // An arithmetic shift drops the two flag bits and keeps the sign, so instants before 1970
        // decode correctly.
        return databaseDate >> 2;
    }

    public String getLocale()
    {
        return locale;
    }

    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        this.month = month;
        setExactDate();
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
        setExactDate();
    }
}
