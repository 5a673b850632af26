/*
 * Holds one language's key-to-text dictionary and writing direction, filled from the bytes of a
 * localization file.
 */
package tv.telvaza.tools.localization;

import java.util.HashMap;

import tv.telvaza.tools.logging.Logger;

public class LocalizationDatabase {

    public final static int DIR_RIGHT_TO_LEFT = 0;
    public final static int DIR_LEFT_TO_RIGHT = 1;
    private int direction = DIR_LEFT_TO_RIGHT;
    private HashMap<String, String> dictionary = new HashMap<>(20);

    void loadDatabase(byte[] bytes) {
        int line = 0;
        try {
            // The bytes are decoded with the JDK charset named Unicode; the first line sets the
            // direction and each later line is key;value.
            String s = new String(bytes, "Unicode");
            while (s.endsWith("\n")) {
                s = s.substring(0, s.length() - 1);
            }
            String[] splits = s.split("\n");
            dictionary.clear();
            // Any first line starting with right_to_left means right-to-left; anything else means
            // left-to-right.
            if (splits[0].startsWith("right_to_left")) {
                direction = DIR_RIGHT_TO_LEFT;
            } else {
                direction = DIR_LEFT_TO_RIGHT;
            }
            for (line = 1; line < splits.length; line++) {
                String[] strings = splits[line].split(";");
                // The value is the text between the first and second semicolons, a repeated key
                // keeps its last value, and a line without a semicolon throws, ending the load
                // with earlier lines kept.
                dictionary.put(strings[0], strings[1]);
            }
        } catch (Exception e) {
            Logger.u("error here = " + line);
            Logger.e(e);
        }

    }

    public String getString(String key) {
        // Returns null for a key not in the file.
        return dictionary.get(key);
    }

    public int getDirection() {
        return direction;
    }

}
