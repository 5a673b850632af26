package tv.telvaza.tools.owghat;

import tv.telvaza.tools.internatianalization.LookupDictionary;

/**
 * holder object for owghat times. all times are represented 24h format in string form (hh:mm).
 */
public class OwghatTimes {
    /**
     * Both arrays are indexed by Times ordinal and sized from the enum, so new Times values get
     * slots automatically.
     */
    private String[] values = new String[Times.values().length];
    private int[] intValues = new int[Times.values().length];

    public void setTime(Times time, String value) {
        values[time.ordinal()] = value;
        // The minute value is computed once here. An unset time reads null from getValue and 0
        // from getIntValue.
        intValues[time.ordinal()] = getSumValue(value);
    }

    /**
     * get string value of a time
     * @param time an enum Times value
     * @return String value of needed time
     */
    public String getValue(Times time) {
        return values[time.ordinal()];
    }

    /**
     * get int value of a time
     * @param time an enum Times value
     * @return int value of needed time, it will calculate total minutes passed at day unntil that time
     */
    public int getIntValue(Times time) {
        return intValues[time.ordinal()];
    }

    /**
     * get String value of owghat times with numbers of desired language
     * @param time an enum Time
     * @param lang a 2 digit string code for language (fa, de, ar, ... )
     * @return string value of time converted to language value
     */
    public String getValue(Times time, String lang){
        return LookupDictionary.getNumberInLang(values[time.ordinal()], lang);
    }

    /**
     * Turns "hh:mm" into minutes since midnight, e.g. "05:42" gives 342. Input without a colon
     * throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private int getSumValue(String value) {
        int colonIndex = value.indexOf(':');
        int hour = Integer.parseInt(value.substring(0, colonIndex));
        int min = Integer.parseInt(value.substring(colonIndex + 1));
        return hour * 60 + min;
    }
}
