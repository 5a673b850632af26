package tv.telvaza.tools.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import tv.telvaza.tools.logging.Logger;

/**
 * Static helpers for joining and splitting strings, checking text input, packing ints into bytes
 * and converting temperatures. No instances are created.
 */
public class DataConverter {

    /**
     * Utility class, not meant to be instantiated
     */
    private DataConverter() {
    }

    /**
     * This method converts array of objects to string, every element
     * of array will be added next to each other by delimiter value
     * i.e. a string array {"a", "b", "c"} by delimiter "," => "a,b,c"
     *
     * @param array     input array
     * @param delimiter value between every items in array
     * @return String of all values of array separated by delimiter
     */
    public static String arrayToString(Object[] array, String delimiter) {
        if (array.length == 0) {
            return "";
        }
        if (array.length == 1) {
            // A single element is returned without any delimiter. A null element here or in the
            // loop throws NullPointerException.
            return array[0].toString();
        }
        StringBuilder builder = new StringBuilder(10);
        for (Object instance : array) {
            builder.append(instance.toString()).append(delimiter);
        }
        // Every element, the last included, is followed by the delimiter, so one delimiter length
        // is cut off the end. With {"a","b"} and "," the builder holds "a,b," (4 chars) and is cut
        // to "a,b". A null delimiter is appended as "null", and String.valueOf gives that same
        // length.
        builder.setLength(builder.length() - String.valueOf(delimiter).length());
        return builder.toString();
    }

    /**
     * This method converts array of int to string, every element
     * of array will be added next to each other by delimiter value
     * i.e. an int array {1, 2, 3} by delimiter "," => "1,2,3"
     *
     * @param array     input array
     * @param delimiter value between every items in array
     * @return String of all values of array separated by delimiter
     */
    public static String arrayToString(int[] array, String delimiter) {
        if (array.length == 0) {
            return "";
        }
        if (array.length == 1) {
            return Integer.toString(array[0]);
        }
        StringBuilder builder = new StringBuilder(10);
        for (int anArray : array) {
            builder.append(anArray).append(delimiter);
        }
        builder.setLength(builder.length() - String.valueOf(delimiter).length());
        return builder.toString();
    }

    /**
     * This method converts array of objects to string, every element
     * of array will be added next to each other by delimiter value
     * i.e. a string array {"a", "b", "c"} by delimiter "," => "a,b,c"
     *
     * @param array     input list
     * @param delimiter value between every items in array
     * @return String of all values of array separated by delimiter
     */
    public static String arrayToString(Collection<?> array, String delimiter) {
        // Unlike the array overloads, a null collection gives an empty string.
        if (array == null || array.isEmpty()) {
            return "";
        }
        if (array.size() == 1) {
            return array.iterator().next().toString();
        }
        StringBuilder builder = new StringBuilder(10);
        for (Object instance : array) {
            builder.append(instance.toString()).append(delimiter);
        }
        builder.setLength(builder.length() - String.valueOf(delimiter).length());
        return builder.toString();
    }

    /**
     * This function converts string to array of strings
     * delimiters that it can handle is " ;,"
     *
     * @param string given string to parse
     * @return array of the string
     */
    public static ArrayList<String> stringToArray(String string) {

        ArrayList<String> array = new ArrayList<String>(3);
        // if string is null or empty
        if (string == null || string.length() == 0) {
            return array;
        }
        // Every character in " ;," is a separate delimiter, and runs of them count as one, so no
        // empty tokens appear. "a, b;;c" gives [a, b, c].
        StringTokenizer stringTokenizer = new StringTokenizer(string,
                " ;,");
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            array.add(token);
        }
        return array;
    }

    /**
     * This method gets a string of integers and returns array, the integers are
     * separated by delimiter value
     *
     * @param string given string to parse
     * @return array of integers from string
     */
    public static ArrayList<Integer> stringToIntegerArray(
            String string, String delimiter) {
        ArrayList<Integer> array = new ArrayList<Integer>(3);
        // if string is null or empty
        if (string == null || string.length() == 0) {
            return array;
        }
        // Each character of the delimiter is its own separator.
        StringTokenizer stringTokenizer = new StringTokenizer(string, delimiter);
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            try {
                int number = Integer.parseInt(token);
                array.add(number);
            } catch (Exception exp) {
                // if string token wasn't integer
            }
        }
        return array;
    }

    /**
     * This method gets a string of numbers and returns array, the numbers are
     * separated by delimiter value
     *
     * @param string    given string to parse
     * @param delimiter for separating items in array
     * @param instance  type of data to convert to, value is not important
     * @return array of numbers from string
     */
    public static <T extends Number> ArrayList<Number> stringToNumberArrayList(
            String string, String delimiter, T instance) {
        ArrayList<Number> array = new ArrayList<Number>(3);
        // if string is null or empty
        if (string == null || string.length() == 0) {
            return array;
        }
        StringTokenizer stringTokenizer = new StringTokenizer(string, delimiter);
        while (stringTokenizer.hasMoreTokens()) {
            String nextToken = stringTokenizer.nextToken();
            try {

                // The instance is used only for its type. A null instance, or a Number type not
                // listed here, such as Double, adds no elements.
                if (instance instanceof Integer) {
                    array.add(Integer.valueOf(nextToken));
                } else if (instance instanceof Long) {
                    array.add(Long.valueOf(nextToken));
                } else if (instance instanceof Byte) {
                    array.add(Byte.valueOf(nextToken));
                } else if (instance instanceof Short) {
                    array.add(Short.valueOf(nextToken));
                }
            } catch (Exception exp) {
                // if string token wasn't number
            }
        }
        return array;
    }

    /**
     * This method checks for URI
     *
     * @param text given uri
     */
    public static boolean checkURI(String text) {

        if (text == null) {
            return false;
        }
        if (text.length() < 3) {
            return false;
        }
        // The text is split at the first '@'. Any later '@' stays in the domain, which isValidName
        // then rejects. The shortest accepted form is three characters, such as "a@b".
        int index = text.indexOf('@');
        if (index == -1) {
            return false;
        }
        String user = text.substring(0, index);
        String domain = text.substring(index + 1);
        if (!isValidName(user)) {
            return false;
        }
        if (!isValidName(domain)) {
            return false;
        }
        return true;
    }

    /**
     * This method gets integer range and checks a string that it could have
     * this given range
     *
     * @param text    given string
     * @param minimum value
     * @param maximum value, if is -1, there wont be any limited for maximum
     */
    public static boolean checkNumber(String text, int minimum, int maximum) {
        if (text.length() == 0) {
            return false;
        }
        // A maximum of -1 means no upper bound. The text must not be null.
        int effectiveMaximum = maximum;
        if (maximum == -1) {
            effectiveMaximum = Integer.MAX_VALUE;
        }
        // try to parse
        try {
            int number = Integer.parseInt(text);
            if (number < minimum || number > effectiveMaximum) {
                return false;
            }
            return true;
        } catch (Exception exp) {
            Logger.e(exp);
            return false;
        }
    }

    /**
     * Search for valid name
     *
     * @param name given name to search or give access
     * @return true if is valid name
     */
    public static boolean isValidName(String name) {
        // Both ends are trimmed first, so inner spaces, '\r' and '\n' are accepted, but a name
        // made only of whitespace is not. The name must not be null.
        String text = name.trim();
        if (text.length() == 0) {
            return false;
        }
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            if (ch != '_' && ch != ' ' && ch != '.'
                    && ch != '\r' && ch != '\n' && !Character.isLetterOrDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method change one string to another string
     *
     * @param str given string for change
     * @param src string to search and remove
     * @param dst to add instead of src
     * @return resulted string
     */
    public static String replacement(String str, String src, String dst) {
        String result = str;
        int start = 0;
        int pos = 0;
        // If src never occurs, str is returned unchanged. For "aXa" with "a" -> "bb", the result
        // is "bbXa" and then "bbXbb": each search goes on after the inserted text.
        while (str.indexOf(src, start) > -1) {
            pos = str.indexOf(src, start);
            result = str.substring(0, pos) + dst
                    + str.substring(pos + src.length());
            str = result;
            start = pos + dst.length();

        }
        return result;
    }

    /**
     * This method converts an integer '32bits' to 4 bytes
     *
     * @param in given integer
     * @return byte array of four bytes
     */
    public static byte[] intToBytes(int in) {
        // Little-endian order puts the lowest byte first, so 0x01020304 gives {0x04, 0x03, 0x02,
        // 0x01}.
        byte[] temp = new byte[4];
        temp[3] = (byte) (0xFF & (in >> 24));
        temp[2] = (byte) (0xFF & (in >> 16));
        temp[1] = (byte) (0xFF & (in >> 8));
        temp[0] = (byte) (0xFF & in);
        return temp;
    }

    /**
     * This method converts 4 bytes to one integer number
     *
     * @return integer from bytes
     */
    public static int bytesToInt(byte[] array) {
        // This reverses intToBytes. Masking with 0xFF stops negative bytes from sign-extending
        // into the higher bits. The array needs at least four elements.
        return (0xFF & array[3]) << 24 | (0xFF & array[2]) << 16
                | (0xFF & array[1]) << 8 | (0xFF & array[0]);
    }

    /**
     * This function converts a temperature given in SI or English
     * units to SI
     *
     * @param temperature given weather information degree value
     * @param unit        unit can be si or eng.
     * @return resulted temperature with SI
     */
    public static int getTempratureInCelsius(int temperature, String unit) {
        // check for si units
        if (unit.equalsIgnoreCase("si")) {
            // Only "si", in any letter case, is taken as Celsius. Any other unit is treated as
            // Fahrenheit, and a null unit throws.
            return temperature;
        }
        return convertFarenheitToCelsius(temperature);
    }

    /**
     * This method converts numbers f to c
     *
     * @param f farenheit number
     * @return result celcius
     */
    public static int convertFarenheitToCelsius(int f) {
        // Integer division truncates toward zero. 100F gives 340 / 9 = 37, and 0F gives -160 / 9 =
        // -17.
        return (f - 32) * 5 / 9;
    }

    /**
     * This method converts numbers c to f
     *
     * @param c celcius number
     * @return farenheit number equal to c celcius
     */
    public static int convertCelsiusToFarenheit(int c) {
        // 37C gives 333 / 5 = 66, then 98.
        return c * 9 / 5 + 32;
    }

    /**
     * This method searches if a given string is equal to uri pattern or not
     *
     * @param t          - string to search
     * @param hasAddress - a flag value if we can accept @ sign
     * @return true if it is valid else not
     */
    public static boolean isValidUri(String t, boolean hasAddress) {
        if (t == null) {
            return false;
        }
        // check for size
        if (t.trim().length() < 4) {
            return false;
        }
        // check for "://"
        if (t.trim().indexOf("://") < 1) {
            return false;
        }
        // check for ending //
        if (t.trim().endsWith("//")) {
            return false;
        }
        // The length and "://" checks use the trimmed text, but this loop walks the untrimmed
        // text. Leading or trailing spaces therefore fail here.
        for (int idx = 0; idx < t.length(); idx++) {
            char ch = t.charAt(idx);
            if (!Character.isLetterOrDigit(ch) && ch != ':' && ch != '?'
                    && ch != '&' && ch != '.' && ch != '/' && ch != '-'
                    && ch != '=' && ch != '_') {
                // '@' is accepted only when hasAddress is true.
                if (ch != '@' || (!hasAddress)) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * This method searches for only letters or numbers in a string
     *
     * @param t - string to search
     * @return true if match
     */
    public static boolean isValidFileExtension(String t) {
        if (t == null) {
            return false;
        }
        // check for size
        if (t.trim().length() == 0) {
            return false;
        }
        for (int idx = 0; idx < t.length(); idx++) {
            char ch = t.charAt(idx);
            // A dot counts as invalid, so "mp4" passes and ".mp4" does not.
            if (!Character.isLetterOrDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * To convert text_style_parsing with camel cases to separate terms
     *
     * @param text - text
     * @return - split strings
     */
    public static ArrayList<String> getCamelParts(String text) {
        ArrayList<String> array = new ArrayList<>();
        // Words are split first on '_' or whitespace, then on each uppercase letter inside a word.
        String[] words = text.split("_|\\s+");
        for (String word : words) {
            String[] datas = word.split("[A-Z]", -1);
            if (datas.length == 1) {
                array.add(datas[0]);
            } else {
                array.add(datas[0]);
                int index = datas[0].length();
                for (int i = 1; i < datas.length; i++) {
                    // The split removes each uppercase letter, so it is put back from the word.
                    // Index moves past the part and its one removed letter. "textStyle_parsing"
                    // gives [text, Style, parsing].
                    array.add(word.charAt(index) + datas[i]);
                    index += (datas[i].length() + 1);
                }
            }
        }
        return array;
    }

}
