/*
 * Static helpers for date and time text. They validate HH:MM:SS and YY/MM/DD strings, convert
 * between millisecond durations and HH:MM:SS text, format an epoch for fa, en or another language,
 * parse a Shamsi date to an epoch, and find the local start of a day or interval. Formatting
 * dispatches by language to a helper that pulls fields from a Calendar or a KhorshidiCalendar, and
 * all of these helpers end in getFormattedTextFromDateFields. The day and interval helpers share
 * static zone offset state, which the static initializer fills and which is refreshed whenever a
 * call lands on a different day than the one before.
 */
package tv.telvaza.tools.date;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import tv.telvaza.tools.internatianalization.LookupDictionary;
import tv.telvaza.tools.logging.Logger;

public class DateTimeTools
{

    /**
     * Raw zone offset plus any daylight saving in effect, in milliseconds, as of the last
     * adjustZoneOffset call. Adding it to an epoch gives local wall-clock milliseconds.
     */
    private static long zoneOffset = 0;
    private static long dayLightInterval = 0;

    /**
     * Local day start, shifted by zoneOffset, seen by the last getBeginOfDay or getBeginOfInterval
     * call. A change triggers a recomputation of zoneOffset.
     */
    private static long lastDayStart = 0;

    /**
     * Fills zoneOffset at class load, so the first getBeginOfDay call already has an offset to
     * work with.
     */
    static
    {
        adjustZoneOffset(System.currentTimeMillis());
    }

    // private constructor to disable class object creation
    private DateTimeTools()
    {
    }

    /**
     * Accepts the HH:MM:SS shape with hours 00-23 and minutes and seconds 00-59. Indexes 2 and 5
     * are separator positions, and their content is not examined. Example: "23:59:59" passes,
     * while "24:00:00" fails at the second hour digit.
     */
    public static boolean checkTime(String string)
    {
        if (string == null)
            return false;

        // must have a length of 8
        if (string.length() != 8)
            return false;

        // first two characters must be digits
        if (!Character.isDigit(string.charAt(0)) || !Character.isDigit(string.charAt(1)))
            return false;

        // 4th and 5th characters must be digits
        if (!Character.isDigit(string.charAt(3)) || !Character.isDigit(string.charAt(4)))
            return false;

        // 7th and 8th must be digits
        if (!Character.isDigit(string.charAt(6)) || !Character.isDigit(string.charAt(7)))
            return false;

        // first char of hour must be 0, 1 or 2
        if (!isNumberLessThanOrEqual(2, string.charAt(0)))
            return false;

        // if first char of hour is 2, then 2nd char may be 0, 1, 2, 3
        if (string.charAt(0) == '2' && !isNumberLessThanOrEqual(3, string.charAt(1)))
            return false;

        // first char of minute must be between 0 and 5
        if (!isNumberLessThanOrEqual(5, string.charAt(3)))
            return false;

        // first char of second must be between 0 and 5
        if (!isNumberLessThanOrEqual(5, string.charAt(6)))
            return false;

        return true;
    }

    /**
     * Checks a YY/MM/DD Persian date: months 1-6 allow 31 days and months 7-11 allow 30. The
     * twelfth month allows 30 only when year % 4 == 3. Example: "99/12/30" passes because 99 % 4
     * is 3, while "00/12/30" fails. Separator positions are not examined.
     */
    public static boolean checkDate(String string)
    {
        if (string == null)
            return false;

        // must have a length of 8
        if (string.length() != 8)
            return false;

        // all required be numbers
        if (!Character.isDigit(string.charAt(0)) ||
                !Character.isDigit(string.charAt(1)) ||
                !Character.isDigit(string.charAt(3)) ||
                !Character.isDigit(string.charAt(4)) ||
                !Character.isDigit(string.charAt(6)) ||
                !Character.isDigit(string.charAt(7)))
            return false;

        int year = parseInt(string.charAt(0)) * 10 + parseInt(string.charAt(1));
        int month = parseInt(string.charAt(3)) * 10 + parseInt(string.charAt(4));

        // month must be between 1 to 12
        if (month == 0 || month > 12)
            return false;

        int day = parseInt(string.charAt(6)) * 10 + parseInt(string.charAt(7));

        // day must be between 1 to 31
        if (day == 0 || day > 31)
            return false;

        // months after the 6th have at most 30 days
        if ((month > 6) && (day == 31))
            return false;

        // if month is esfand, then if year % 4 == 3 then esfand has 30 days
        if ((month == 12) && (day == 30) && (year % 4) != 3)
            return false;

        return true;
    }

    /**
     * Length 17 is an 8-character date, a space and an 8-character time, for example "99/12/30
     * 23:59:59".
     */
    public static boolean checkDateTime(String string)
    {
        // must not be null
        if (string == null)
            return false;

        // must have a length of 17
        if (string.length() != 17)
            return false;

        // must have space character at index 8
        if (string.charAt(8) != ' ')
            return false;

        // first 8 characters of the string must be a valid date
        if (!checkDate(string.substring(0, 8)))
            return false;

        // the rest after the space must be a valid time
        if (!checkTime(string.substring(9)))
            return false;

        return true;
    }

    /**
     * Parses HH?MM?SS into milliseconds without validation, so the input should pass checkTime
     * first. Example: "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000.
     */
    public static long getLong(String time)
    {
        long length = 0;
        length += (parseInt(time.charAt(0)) * 10 + parseInt(time.charAt(1))) * 3600;
        length += (parseInt(time.charAt(3)) * 10 + parseInt(time.charAt(4))) * 60;
        length += (parseInt(time.charAt(6)) * 10 + parseInt(time.charAt(7)));
        length *= 1000;

        return length;
    }

    /**
     * Without colons the digits sit at indexes 0-5, so "010203" gives the same 3723000 as
     * "01:02:03".
     */
    public static long getLong(String time, boolean hasColon)
    {
        long length = 0;
        length += (parseInt(time.charAt(0)) * 10 + parseInt(time.charAt(1))) * 3600;
        length += (parseInt(time.charAt(hasColon ? 3 : 2)) * 10 + parseInt(time.charAt(hasColon ? 4 : 3))) * 60;
        length += (parseInt(time.charAt(hasColon ? 6 : 4)) * 10 + parseInt(time.charAt(hasColon ? 7 : 5)));
        length *= 1000;

        return length;
    }

    /**
     * Reverses getLong: 3723000 ms becomes "01:02:03". Hours are not wrapped at 24, so 90000000 ms
     * gives "25:00:00", and any part below a second is dropped.
     */
    public static String getTime(long length)
    {
        int len = (int) (length / 1000);
        String hour = len / 3600 + "";
        if (hour.length() == 1)
            hour = "0" + hour;
        len %= 3600;
        String min = len / 60 + "";
        if (min.length() == 1)
            min = "0" + min;
        len %= 60;
        String sec = len + "";
        if (sec.length() == 1)
            sec = "0" + sec;
        return hour + ":" + min + ":" + sec;
    }

    /**
     * Same result as getTime, except that colon false yields text such as "010203".
     */
    public static String getTime(long length, boolean colon)
    {
        int len = (int) (length / 1000);
        String hour = len / 3600 + "";
        if (hour.length() == 1)
            hour = "0" + hour;
        len %= 3600;
        String min = len / 60 + "";
        if (min.length() == 1)
            min = "0" + min;
        len %= 60;
        String sec = len + "";
        if (sec.length() == 1)
            sec = "0" + sec;
        return hour + (colon ? ":" : "") + min + (colon ? ":" : "") + sec;
    }

    /**
     * Returns hour, minute and second in that order; 3723000 gives {1, 2, 3}.
     */
    public static int[] getTimeInArray(long length)
    {
        int len = (int) (length / 1000);
        int hour = len / 3600;
        len %= 3600;
        int min = len / 60;
        len %= 60;
        int sec = len;
        return new int[] { hour, min, sec };
    }

    /**
     * fa converts to the Jalali calendar and localizes the digits. en formats the Gregorian fields
     * unchanged. Any other language uses the Calendar for that locale and then localizes the
     * digits.
     */
    public static String getFormattedTextFromDate(long date, boolean monthString, boolean includesTime,
                                                  boolean includeWeekDay, String lang)
    {
        if (lang.equalsIgnoreCase("fa"))
        {
            return LookupDictionary.getNumberInLang(getFormattedTextFromJalaliDate(date, monthString, includesTime,
                    includeWeekDay), lang);
        }
        else if (lang.equalsIgnoreCase("en"))
        {
            return getFormattedTextFromGregourianDate(date, monthString, includesTime, includeWeekDay);
        }
        return getFormattedTextFromGeneralDate(lang, date, monthString, includesTime, includeWeekDay);
    }

    private static String getFormattedTextFromGregourianDate(long date, boolean monthString, boolean includesTime,
                                                             boolean includeWeekDay)
    {
        // Uses the default time zone and locale, so the fields are local wall-clock values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        return getFormattedTextFromDateFields("en", year, month, day, hour, min, sec, weekday, monthString,
                includesTime, includeWeekDay);
    }

    private static String getFormattedTextFromGeneralDate(String lang, long date, boolean monthString,
                                                          boolean includesTime, boolean includeWeekDay)
    {
        Calendar calendar = Calendar.getInstance(new Locale(lang));
        calendar.setTimeInMillis(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        return LookupDictionary.getNumberInLang(
                getFormattedTextFromDateFields(lang, year, month, day, hour, min, sec, weekday, monthString,
                        includesTime,
                        includeWeekDay), lang);
    }

    private static String getFormattedTextFromJalaliDate(long date, boolean monthString, boolean includesTime,
                                                         boolean includeWeekDay)
    {
        // Time of day and weekday come straight from the Gregorian calendar, since the instant is
        // the same; only year, month and day are converted.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        KhorshidiCalendar kcalendar = new KhorshidiCalendar();
        kcalendar.setCalendar(calendar);

        int year = kcalendar.getYear();
        int month = kcalendar.getMonth();
        int day = kcalendar.getDay();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        return getFormattedTextFromDateFields("fa", year, month, day, hour, min, sec, weekday, monthString,
                includesTime,
                includeWeekDay);
    }

    private static String getFormattedTextFromDateFields(String lang, int year, int month, int day, int hour, int min,
                                                         int sec, int weekday, boolean monthString,
                                                         boolean includesTime, boolean includeWeekDay)
    {
        // timeString stays null unless includesTime is set, and it is appended only under that
        // same condition.
        String timeString = null, weekdayString = null;
        if (includesTime)
            timeString = " " + (hour < 10 ? "0" + hour : "" + hour) + (min < 10 ? ":0" + min : ":" + min) +
                    (sec < 10 ? ":0" + sec : ":" + sec);

        if (includeWeekDay)
        {
            // Each weekday is looked up in lang, then in en, then falls back to a fixed English
            // abbreviation. A lookup counts as missing when it returns its own key.
            switch (weekday)
            {
                case Calendar.SUNDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.sun");
                    if (weekdayString.equalsIgnoreCase("week.sun"))
                        weekdayString = LookupDictionary.getString("en", "week.sun");
                    if (weekdayString.equalsIgnoreCase("week.sun"))
                        weekdayString = "Sun";
                    break;
                case Calendar.MONDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.mon");
                    if (weekdayString.equalsIgnoreCase("week.mon"))
                        weekdayString = LookupDictionary.getString("en", "week.mon");
                    if (weekdayString.equalsIgnoreCase("week.mon"))
                        weekdayString = "Mon";
                    break;
                case Calendar.TUESDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.tue");
                    if (weekdayString.equalsIgnoreCase("week.tue"))
                        weekdayString = LookupDictionary.getString("en", "week.tue");
                    if (weekdayString.equalsIgnoreCase("week.tue"))
                        weekdayString = "Tue";
                    break;
                case Calendar.WEDNESDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.wed");
                    if (weekdayString.equalsIgnoreCase("week.wed"))
                        weekdayString = LookupDictionary.getString("en", "week.wed");
                    if (weekdayString.equalsIgnoreCase("week.wed"))
                        weekdayString = "Wed";
                    break;
                case Calendar.THURSDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.thu");
                    if (weekdayString.equalsIgnoreCase("week.thu"))
                        weekdayString = LookupDictionary.getString("en", "week.thu");
                    if (weekdayString.equalsIgnoreCase("week.thu"))
                        weekdayString = "Thu";
                    break;
                case Calendar.FRIDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.fri");
                    if (weekdayString.equalsIgnoreCase("week.fri"))
                        weekdayString = LookupDictionary.getString("en", "week.fri");
                    if (weekdayString.equalsIgnoreCase("week.fri"))
                        weekdayString = "Fri";
                    break;
                case Calendar.SATURDAY:
                    weekdayString = LookupDictionary.getString(lang, "week.sat");
                    if (weekdayString.equalsIgnoreCase("week.sat"))
                        weekdayString = LookupDictionary.getString("en", "week.sat");
                    if (weekdayString.equalsIgnoreCase("week.sat"))
                        weekdayString = "Sat";
                    break;
            }
            // The trailing space separates the weekday from the date that follows.
            weekdayString = weekdayString + " ";
        }

        if (monthString)
        {
            // Month names use the keys week.month1 to week.month12, with the same en fallback as
            // the weekdays.
            String monthStr = LookupDictionary.getString(lang, "week.month" + month);
            if (monthStr.startsWith("week.month"))
                monthStr = LookupDictionary.getString("en", "week.month" + month);
            if (monthStr.startsWith("week.month"))
                ;

            // Example: with weekday and time included, the result reads "<weekday> 5 <month name>
            // 1399 09:07:02".
            return (includeWeekDay ? weekdayString : "") + day + " " + monthStr + " " + year +
                    (includesTime ? timeString : "");
        }
        else
        {
            // The numeric form pads each part to two digits. Example: year 1399, month 3 and day 5
            // give "1399/03/05", and a year under 10 is padded too.
            return (includeWeekDay ? weekdayString : "") + (year < 10 ? "0" + year : "" + year) +
                    (month < 10 ? "/0" + month : "/" + month) + (day < 10 ? "/0" + day : "/" + day) +
                    (includesTime ? timeString : "");

        }
    }

    /*
     * This method will convert a persian date to epoch format
     */

    public static long getEpochFromShamsi(String date)
    {
        // Expects DD/MM/YYYY in the first ten characters after trimming the input.
        try
        {
            date = date.trim().substring(0, 10);
            int day = Integer.parseInt(date.substring(0, 2));
            int month = Integer.parseInt(date.substring(3, 5));
            int year = Integer.parseInt(date.substring(6));

            // A short year is read as 13xx, so 99 becomes 1399.
            if (year < 100)
                year += 1300;

            KhorshidiCalendar kcal = new KhorshidiCalendar();
            kcal.setYear(year);
            kcal.setMonth(month);
            kcal.setDay(day);

            return kcal.getMiladi().getTimeInMillis();
        }
        catch (Exception e)
        {
            // Any failure, including a string shorter than ten characters or a non-numeric part,
            // is logged and reported as -1.
            Logger.e(e);
        }
        return -1;
    }

    /**
     * Example: a raw offset of 12600000 ms with 3600000 ms of daylight saving in effect gives a
     * zoneOffset of 16200000.
     */
    private static void adjustZoneOffset(long epoch)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);

        TimeZone timeZone = cal.getTimeZone();
        zoneOffset = timeZone.getRawOffset();
        dayLightInterval = timeZone.inDaylightTime(cal.getTime()) ? timeZone.getDSTSavings() : 0;

        zoneOffset += dayLightInterval;
    }

    /**
     * Shifts to local time, truncates to a multiple of 86400000 and shifts back. Example with
     * zoneOffset 12600000: time 864001000 gives t = 876601000, which truncates to 864000000, so
     * the method returns 851400000, the local midnight.
     */
    public static long getBeginOfDay(long time)
    {
        long t = time + zoneOffset;
        long beginOfDay = (t / (24 * 3600 * 1000)) * (24 * 3600 * 1000);

        // On a new day the offset is refreshed and the day start recomputed, so a daylight saving
        // change takes effect from the first call on that day.
        if (beginOfDay != lastDayStart)
        {
            lastDayStart = beginOfDay;
            adjustZoneOffset(time);

            t = time + zoneOffset;
            beginOfDay = (t / (24 * 3600 * 1000)) * (24 * 3600 * 1000);
        }

        return beginOfDay - zoneOffset;
    }

    /**
     * Works like getBeginOfDay but truncates local time to a multiple of interval, which must be
     * non-zero. For example, an interval of 3600000 returns the start of the local hour.
     */
    public static long getBeginOfInterval(long time, long interval)
    {
        long t = time + zoneOffset;
        long beginOfDay = (t / (24 * 3600 * 1000)) * (24 * 3600 * 1000);

        if (beginOfDay != lastDayStart)
        {
            lastDayStart = beginOfDay;
            adjustZoneOffset(time);

            t = time + zoneOffset;
        }

        return (t / interval) * interval - zoneOffset;
    }

    /**
     * Turns a digit character into its value with no check, so the input should be validated
     * first.
     */
    private static int parseInt(char ch)
    {
        return ch - '0';
    }

    /**
     * True for '0' up to the digit number; for example, number 2 accepts '0', '1' and '2'.
     */
    private static boolean isNumberLessThanOrEqual(int number, char ch)
    {
        return (ch >= '0') && (ch <= '0' + number);
    }

    /**
     * Leaves the formatting of the year and time parts to KhorshidiCalendar.toString.
     */
    public static String getDateFromEpoch(long epoch, boolean year, boolean time)
    {
        KhorshidiCalendar cal = new KhorshidiCalendar();
        cal.setEpoch(epoch);
        return cal.toString(year, time);
    }
}
