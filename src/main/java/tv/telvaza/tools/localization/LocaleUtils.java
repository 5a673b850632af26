/*
 * Spring service that writes numbers and durations in a locale's own digits and words, taken from
 * the injected MessageSource under commons keys. prepareLocale loads each language tag's digits
 * and unit words once into static maps shared by all instances, and both localize methods call it
 * before reading them. The overloads without a tag use the current locale from MessageHelper.
 * localizeDuration builds its phrase with ASCII digits and then passes it through localizeNumbers.
 */
package tv.telvaza.tools.localization;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;

import tv.telvaza.tools.date.DateTimeTools;
import tv.telvaza.tools.error.MessageHelper;

@Service
public class LocaleUtils {
    /**
     * Keyed by language tag; index n of each array holds the text for digit n.
     */
    private static Map<String, String[]> digits = new ConcurrentHashMap<>();
    private static Map<String, String> hour = new ConcurrentHashMap<>();
    private static Map<String, String> minute = new ConcurrentHashMap<>();
    private static Map<String, String> second = new ConcurrentHashMap<>();
    private static Map<String, String> plural = new ConcurrentHashMap<>();
    private static Map<String, String> and = new ConcurrentHashMap<>();

    @Autowired
    MessageSource source;

    private void prepareLocale(String locale) {
        // The presence of digits means every map already holds this tag: digits are put last.
        if (digits.containsKey(locale)) {
            return;
        }
        Locale l = Locale.forLanguageTag(locale);
        if (l == null) return;
        // The array order matches the digit values, since localizeNumbers indexes it by c minus
        // '0'.
        String[] d = {
                source.getMessage("commons.zero", null, l),
                source.getMessage("commons.one", null, l),
                source.getMessage("commons.two", null, l),
                source.getMessage("commons.three", null, l),
                source.getMessage("commons.four", null, l),
                source.getMessage("commons.five", null, l),
                source.getMessage("commons.six", null, l),
                source.getMessage("commons.seven", null, l),
                source.getMessage("commons.eight", null, l),
                source.getMessage("commons.nine", null, l)};
        String value = source.getMessage("commons.hour", null, l);
        hour.put(locale, value);
        value = source.getMessage("commons.minute", null, l);
        minute.put(locale, value);
        value = source.getMessage("commons.second", null, l);
        second.put(locale, value);
        value = source.getMessage("commons.plural", null, l);
        plural.put(locale, value);
        value = source.getMessage("commons.and", null, l);
        and.put(locale, value);
        digits.put(locale, d);
    }

    public String localizeNumbers(int number) {
        return localizeNumbers(MessageHelper.i().getLocale().toLanguageTag(), "" + number);
    }

    public String localizeNumbers(String number) {
        return localizeNumbers(MessageHelper.i().getLocale().toLanguageTag(), number);
    }

    public String localizeNumbers(String locale, int number) {
        return localizeNumbers(locale, "" + number);
    }

    public String localizeNumbers(String locale, String number) {
        prepareLocale(locale);
        StringBuilder builder = new StringBuilder();
        String d[] = digits.get(locale);
        // Each ASCII digit becomes its localized text and every other character is kept, e.g.
        // 12:05 becomes d[1]d[2]:d[0]d[5].
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(d[c - '0']);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public String localizeDuration(long duration, boolean includeSecondsAlways) {
        return localizeDuration(MessageHelper.i().getLocale().toLanguageTag(), duration, includeSecondsAlways);
    }

    public String localizeDuration(String locale, long duration, boolean includeSecondsAlways) {
        prepareLocale(locale);
        // The three values are used as hours, minutes and seconds.
        int[] splits = DateTimeTools.getTimeInArray(duration);
        StringBuilder builder = new StringBuilder();
        String p = plural.get(locale);
        String a = and.get(locale);
        String h = hour.get(locale);
        String m = minute.get(locale);
        String s = second.get(locale);
        // Hours appear only when above zero, and the plural suffix is added only for counts above
        // one, so 0 and 1 take the singular.
        if (splits[0] > 0) {
            builder.append(splits[0]).append(' ').append(h).append(splits[0] > 1 ? p : "").append(' ').append(a).append(' ');
        }
        // Minutes are always written, even when zero.
        builder.append(splits[1]).append(' ').append(m).append(splits[1] > 1 ? p : "");
        // Seconds are added when there are no hours or when asked for; e.g. 2, 5, 9 without the
        // flag gives hours and minutes only, while 0, 5, 1 gives 5 minutes and 1 second.
        if (splits[0] == 0 || includeSecondsAlways)
            builder.append(' ').append(a).append(' ').append(splits[2]).append(' ').append(s).append(splits[2] > 1 ? p : "");
        // Digits are localized last, once all the words are in place.
        return localizeNumbers(locale, builder.toString());
    }

}
