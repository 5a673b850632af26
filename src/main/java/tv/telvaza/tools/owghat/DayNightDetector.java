package tv.telvaza.tools.owghat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * this class hold a simple method to detect it is time for day or night
 */
public class DayNightDetector {
    /**
     * Uses the current wall-clock time in the default zone. True only strictly between today's
     * sunrise and sunset, so the exact sunrise or sunset minute counts as night.
     */
    public static boolean isDay(double lat, double lon){
        TimeZone timeZone = TimeZone.getDefault();
        // Offset in hours at the current instant, DST included only while in force. Example:
        // 12600000 ms gives 3.5.
        double diff = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0d;
        OwghatTimes times = PrayTimeCalculator.getTimes(lat, lon, diff, System.currentTimeMillis());
        Calendar now = Calendar.getInstance(timeZone);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int numValue = hour * 60 + min;
        return numValue < times.getIntValue(Times.sunset) && numValue > times.getIntValue(Times.sunrise);
    }

    /**
     * Same test for a caller-given hour and minute, still against today's times.
     */
    public static boolean isDay(int hour, int min, double lat, double lon){
        TimeZone timeZone = TimeZone.getDefault();
        double diff = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0d;
        OwghatTimes times = PrayTimeCalculator.getTimes(lat, lon, diff, System.currentTimeMillis());
        int numValue = hour * 60 + min;
        return numValue < times.getIntValue(Times.sunset) && numValue > times.getIntValue(Times.sunrise);
    }
}
