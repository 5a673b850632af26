package tv.telvaza.tools.date;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.chrono.PersianChronology;

/**
 * A Khorshidi (Jalali) date and time of day; month 1 is Farvardin. The fields are held apart, so
 * the setters may be called in any order; the day arithmetic is done by PersianChronology.
 */
public class KhorshidiCalendar
{

    private int year, month, day;
    private int hour, minute, second, millis;

    /**
     * Today's date at 00:00:00 in the default time zone.
     */
    public KhorshidiCalendar()
    {
        set(System.currentTimeMillis(), TimeZone.getDefault());
        hour = minute = second = millis = 0;
    }

    public static KhorshidiCalendar get(int year, int month, int day)
    {
        KhorshidiCalendar calendar = new KhorshidiCalendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private void set(long epoch, TimeZone zone)
    {
        LocalDateTime local = new LocalDateTime(epoch, PersianChronology.getInstance(DateTimeZone.forTimeZone(zone)));
        year = local.getYear();
        month = local.getMonthOfYear();
        day = local.getDayOfMonth();
        hour = local.getHourOfDay();
        minute = local.getMinuteOfHour();
        second = local.getSecondOfMinute();
        millis = local.getMillisOfSecond();
    }

    /**
     * Takes the date and the time of day that the calendar shows in its own zone.
     */
    public void setCalendar(Calendar calendar)
    {
        set(calendar.getTimeInMillis(), calendar.getTimeZone());
    }

    /**
     * Takes the date and the time of day of the epoch in the default time zone.
     */
    public void setEpoch(long epoch)
    {
        set(epoch, TimeZone.getDefault());
    }

    /**
     * The held date and time as a Gregorian calendar in the default time zone. A time that falls
     * in a daylight saving gap moves forward.
     */
    public Calendar getMiladi()
    {
        long local = PersianChronology.getInstanceUTC().getDateTimeMillis(year, month, day, hour, minute, second,
                millis);
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(DateTimeZone.forTimeZone(zone).convertLocalToUTC(local, false));
        return calendar;
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public int getDay()
    {
        return day;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    /**
     * For example 1399/07/09, or 07/09 without the year, followed by 14:05:09 with the time.
     */
    public String toString(boolean year, boolean time)
    {
        return toString((year ? "$y%/" : "") + "$m2%/$d2%" + (time ? " $H2%:$i2%:$s2%" : ""));
    }

    /**
     * Replaces each token $ + field letter + optional minimum width + % (y year, m month, d day,
     * H hour 0-23, i minute, s second; the width pads with zeros) and copies other text, so
     * $y2%/$m2%/$d2% gives 1399/07/09.
     */
    public String toString(String format)
    {
        StringBuilder result = new StringBuilder(format.length() + 8);
        int i = 0;
        while (i < format.length())
        {
            char ch = format.charAt(i);
            int end = format.indexOf('%', i + 1);
            int value = ch == '$' && i + 1 < format.length() ? fieldValue(format.charAt(i + 1)) : -1;
            String width = value < 0 || end < 0 ? "" : format.substring(i + 2, end);
            if (value < 0 || end < 0 || !width.matches("\\d*"))
            {
                result.append(ch);
                i++;
                continue;
            }

            String number = String.valueOf(value);
            for (int pad = width.isEmpty() ? 0 : Integer.parseInt(width); number.length() < pad; pad--)
                result.append('0');
            result.append(number);
            i = end + 1;
        }
        return result.toString();
    }

    private int fieldValue(char letter)
    {
        switch (letter)
        {
            case 'y':
                return year;
            case 'm':
                return month;
            case 'd':
                return day;
            case 'H':
                return hour;
            case 'i':
                return minute;
            case 's':
                return second;
            default:
                return -1;
        }
    }
}
