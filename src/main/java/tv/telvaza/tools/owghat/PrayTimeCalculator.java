package tv.telvaza.tools.owghat;

/**
 * computes owghat times from the sun's position (declination and equation of time), with the
 * Tehran method angles: fajr 17.7, sunrise and sunset 0.833, maghrib 4.5 and isha 14 degrees below
 * the horizon; asr when a shadow equals the object plus its noon shadow.
 */
public class PrayTimeCalculator {

    /**
     * @param zoneHours local offset from UTC in hours, e.g. 3.5
     * @param epochMillis any instant of the wanted day; the day is the one of that instant at zoneHours
     * @return all Times as zero-padded 24h "HH:mm" local times
     */
    public static OwghatTimes getTimes(double latitude, double longitude, double zoneHours, long epochMillis) {
        long day = Math.floorDiv(epochMillis + Math.round(zoneHours * 3600000d), 86400000L);
        double julianMidnight = day + 2440587.5d; // julian date at 00:00 UT of that day
        OwghatTimes times = new OwghatTimes();
        for (Times time : Times.values()) {
            double hours = time.ordinal() < Times.dhuhr.ordinal() ? 6 : time == Times.dhuhr ? 12 : 18;
            // the sun moves little in a few hours, so two passes from a rough guess are enough
            for (int i = 0; i < 2; i++) {
                hours = getTime(time, latitude, longitude, zoneHours, julianMidnight + (hours - zoneHours) / 24d);
            }
            long minutes = Math.floorMod(Math.round(hours * 60), 1440L);
            times.setTime(time, String.format("%02d:%02d", minutes / 60, minutes % 60));
        }
        return times;
    }

    /**
     * local time in hours of the given time, with the sun's position taken at julian date jd
     */
    private static double getTime(Times time, double latitude, double longitude, double zoneHours, double jd) {
        double d = jd - 2451545.0d;
        double meanAnomaly = Math.toRadians(357.529d + 0.98560028d * d);
        double meanLongitude = 280.459d + 0.98564736d * d;
        double eclipticLongitude = Math.toRadians(meanLongitude + 1.915d * Math.sin(meanAnomaly)
                + 0.020d * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439d - 0.00000036d * d);
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude))) / 15d;
        double equationOfTime = meanLongitude / 15d - rightAscension;
        equationOfTime -= 24 * Math.round(equationOfTime / 24);
        double noon = 12 + zoneHours - longitude / 15d - equationOfTime;
        double lat = Math.toRadians(latitude);
        double altitude; // of the sun at the wanted time, in degrees
        switch (time) {
            case fajr: altitude = -17.7d; break;
            case sunrise: case sunset: altitude = -0.833d; break;
            case dhuhr: return noon;
            case asr: altitude = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(lat - declination))))); break;
            case maghrib: altitude = -4.5d; break;
            default: altitude = -14d;
        }
        double cosHourAngle = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(declination))
                / (Math.cos(lat) * Math.cos(declination));
        // where the sun never gets up to that altitude take noon, where it never gets down to it midnight
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15d;
        return time.ordinal() < Times.dhuhr.ordinal() ? noon - hourAngle : noon + hourAngle;
    }
}
