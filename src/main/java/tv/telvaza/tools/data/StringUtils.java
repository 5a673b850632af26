package tv.telvaza.tools.data;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for splitting delimited strings into maps and lists.
 */
public class StringUtils {
    /**
     * parses within map literals to hashmap specific types
     * the map sample is
     * <p/>
     * for example : StringUtils.toHashMap("key1=value1,key2=value2", ",", "=");
     *
     * @return the map, or null if the string could not be parsed
     */
    public static Map<String, String> toHashMap(String mapString, String separator,
                                                String equalSeparator) {
        Map<String, String> myMap = new HashMap<>();
        try {
            // Both separators are regular expressions passed to String.split, so "|" or "." must
            // be escaped. "a=1,b=2" gives {a=1, b=2}. Any pair without a value makes the whole
            // call return null.
            String[] pairs = mapString.split(separator);
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] keyValue = pair.split(equalSeparator);
                myMap.put(keyValue[0], keyValue[1]);
            }
        } catch (Exception ex) {
            return null;
        }
        return myMap;
    }

    /**
     * checks whether the String is null or has zero length
     *
     * @param keyword
     * @return true if keyword is null or its String.length == 0
     */
    public static boolean isEmpty(String keyword) {
        return keyword == null || keyword.length() == 0;
    }


    /**
     * Parts are parsed with the default locale's NumberFormat, which yields Long or Double
     * whatever T is. Parts that do not parse are skipped, and null is returned when none parse.
     */
    public static <T extends Number> List<T> toNumberList(String ids, String separator) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        List<T> list = new ArrayList<>();
        String[] splits = ids.split(separator);
        for (String split : splits) {
            try {
                list.add((T) NumberFormat.getInstance().parse(split));
            } catch (ParseException ignored) {
            }
        }
        return list.isEmpty() ? null : list;
    }

    public static List<String> toStringList(String ids, String separator) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        String[] splits = ids.split(separator);
        // Arrays.asList gives a fixed-size list, so add and remove throw. Input such as "," splits
        // to nothing and returns null.
        List<String> list = Arrays.asList(splits);
        return list.isEmpty() ? null : list;
    }
}
