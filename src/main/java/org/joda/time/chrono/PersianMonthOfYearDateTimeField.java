/*
 * Month-of-year field for the Persian chronology; each text and text-length override forwards its
 * arguments unchanged to the base class, so month names, parsing and maximum lengths follow the
 * base class's locale-based behaviour.
 */
package org.joda.time.chrono;

import java.util.Locale;

final class PersianMonthOfYearDateTimeField extends BasicMonthOfYearDateTimeField {
    PersianMonthOfYearDateTimeField(PersianChronology chronology) {
        // The second argument tells the base class that month 12 is the leap month, the one whose
        // length differs between leap and common years.
        super(chronology, 12);
    }

    protected int convertText(String text, Locale locale) {
        return super.convertText(text, locale);
    }

    public String getAsShortText(int fieldValue, Locale locale) {
        return super.getAsShortText(fieldValue, locale);
    }

    public String getAsText(int fieldValue, Locale locale) {
        return super.getAsText(fieldValue, locale);
    }

    public int getMaximumShortTextLength(Locale locale) {
        return super.getMaximumShortTextLength(locale);
    }

    public int getMaximumTextLength(Locale locale) {
        return super.getMaximumTextLength(locale);
    }
}
