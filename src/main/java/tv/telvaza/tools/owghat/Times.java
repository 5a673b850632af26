package tv.telvaza.tools.owghat;

/**
 * provided an enum for ease (I think it is much readable!)
 */
public enum Times {
    /**
     * Ordinals index the arrays in OwghatTimes.
     */
    fajr,
    sunrise,
    dhuhr,
    asr,
    sunset,
    maghrib,
    isha
}
