/*
 * Looks up translated strings in per-language properties bundles and builds localized digits,
 * weekday names and durations from them. initDictFolders sets the static location settings that
 * initBoundle reads the first time each language is requested; the loaded bundle is then cached,
 * so later calls to initDictFolders do not affect languages already loaded. String lookups go
 * through the private getString, which checks overrides from replaceString first and expands
 * placeholder characters in the template. generateDictionaryXml runs a list of tags through the
 * same lookup and writes the results as XML.
 */
package tv.telvaza.tools.internatianalization;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import tv.telvaza.tools.xml.XmlTools;
import tv.telvaza.tools.logging.Logger;

/**
 * this is utility to help translators, to create a common string array
 * that can be used in multi language projects.
 */

public class LookupDictionary {

    private static String parentAddress = null;
    private static boolean packageAddressed = false;
    private static String namePattern = "lookup";
    /**
     * Caches keyed by language code; the digit and weekday arrays are built once and never
     * refreshed, so a later replaceString on a digit or weekday tag does not reach them.
     */
    private static HashMap<String, ResourceBundle> languageToBoundle = new HashMap<>();
    private static HashMap<String, char[]> digitArrays = new HashMap<>();
    private static HashMap<String, String[]> weekdayArrays = new HashMap<>();
    /**
     * Keys have the form language + "~" + tag.
     */
    private static HashMap<String, String> overrideMap = new HashMap<>();

    private LookupDictionary() {

    }

    public static void initDictFolders(String dictFolder) {
        initDictFolders(dictFolder, false);
    }

    public static void initDictFolders(String parentAddress, boolean packageAddressed) {
        initDictFolders(parentAddress, packageAddressed, "lookup");
    }

    /**
     * Every '~', '/' and '\\' becomes the main separator, which is '/' for classpath bundle names
     * and the platform separator for file paths, and one is appended if missing; "res~lang" in
     * package mode becomes "res/lang/".
     */
    public static void initDictFolders(String parentAddress, boolean packageAddressed, String namePattern) {
        String mainSeprator = "/";
        if (!packageAddressed)
            mainSeprator = File.separator;
        char[] separators = new char[]{'~', '/', '\\'};
        String finalParentAddress = parentAddress;
        for (int i = 0; i < separators.length; i++) {
            char separator = separators[i];
            finalParentAddress = finalParentAddress.replace(separator, mainSeprator.charAt(0));
        }
        if (!finalParentAddress.endsWith(mainSeprator)) {
            finalParentAddress += mainSeprator;
        }

        LookupDictionary.packageAddressed = packageAddressed;
        LookupDictionary.parentAddress = finalParentAddress;
        LookupDictionary.namePattern = namePattern;
    }

    public static String getString(String lang, String tag, String... inputs) {
        return getString(lang, tag, inputs, 0).getString();
    }

    public static Enumeration<String> getAllKeys(String lang) {
        initBoundle(lang);
        return languageToBoundle.get(lang).getKeys();
    }

    /**
     * In the template, '`' inserts the next input as-is, '~' translates the next input as a tag,
     * and '^' translates the word after it. For inputs {"7", "unit.day"} and template "` ~ left",
     * the result is "7 ", the translation of unit.day and " left", with 2 inputs consumed so a
     * caller sharing one input array can advance by that count.
     */
    private static TempDataBundle getString(String lang, String tag, String[] inputs, int startIndex) {
        // An override is returned verbatim, without placeholder expansion and with no inputs
        // consumed.
        if (overrideMap.containsKey(lang + "~" + tag)) {
            return new TempDataBundle(overrideMap.get(lang + "~" + tag), 0);
        }
        initBoundle(lang);
        try {
            String string;
            try {
                // When the tag is missing, the lookup retries it with a leading '*'.
                string = languageToBoundle.get(lang).getString(tag);
            } catch (Exception e) {
                string = languageToBoundle.get(lang).getString("*" + tag);
            }
            StringBuilder result = new StringBuilder(string.length());
            int consumedInputs = 0;
            int inputPos = startIndex;
            char ch;
            for (int i = 0; i < string.length(); i++) {
                ch = string.charAt(i);
                if (ch == '`') {
                    result.append(inputs[inputPos]);
                    inputPos++;
                    consumedInputs++;
                } else if (ch == '~') {
                    String token = getString(lang, inputs[inputPos]);
                    inputPos++;
                    result.append(token);
                    consumedInputs++;
                } else if (ch == '^') {
                    // The word after '^' runs to a space or the end; the space is appended back
                    // after the translation and the outer loop then steps past it, so "^greet
                    // world" yields the translation of greet followed by " world".
                    String token = "";
                    ch = string.charAt(++i);
                    for (; ch != ' ' && i < string.length(); i++) {
                        token += ch;
                        if (i + 1 < string.length())
                            ch = string.charAt(i + 1);
                    }
                    token = getString(lang, token);
                    result.append(token);
                    if (ch == ' ')
                        result.append(' ');
                } else {
                    result.append(ch);
                }
            }
            return new TempDataBundle(result.toString(), consumedInputs);
        } catch (Exception e) {
            Logger.u("no such dictionary item : " + tag);
            Logger.e(e);
            return new TempDataBundle(tag, 0);
        }
    }

    public static String getNumberInLang(int number, String lang) {
        // Integer.MAX_VALUE is treated as a marker for an unknown value and rendered through the
        // unknown_number tag.
        if (number == Integer.MAX_VALUE) {
            return getString(lang,"unknown_number");
        }
        return getNumberInLang(String.valueOf(number), lang);
    }

    public static String getNumberInLang(String numberString, String lang) {
        if (!digitArrays.containsKey(lang)) {
            char[] array = new char[10];
            String[] tags = {
                    "digit.zero",
                    "digit.one",
                    "digit.two",
                    "digit.three",
                    "digit.four",
                    "digit.five",
                    "digit.six",
                    "digit.seven",
                    "digit.eight",
                    "digit.nine",
            };
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                // Only the first character of each digit translation is kept, so each digit maps
                // to exactly one character.
                array[i] = getString(lang, tag).charAt(0);
            }
            digitArrays.put(lang, array);
        }
        char[] digitArray = digitArrays.get(lang);
        StringBuilder builder = new StringBuilder(numberString.length());
        for (int i = 0; i < numberString.length(); i++) {
            char ch = numberString.charAt(i);
            if (Character.isDigit(ch)) {
                // Character.isDigit also accepts non-ASCII decimal digits, and the round trip
                // through Integer.parseInt turns any of them into its ASCII digit before indexing;
                // other characters pass through, so "-12" becomes '-' followed by the localized
                // one and two.
                char digitChar = ("" + Integer.parseInt("" + ch)).charAt(0);
                builder.append(digitArray[digitChar - '0']);
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static String getWeekDayInLang(int weekday, String lang) {
        if (!weekdayArrays.containsKey(lang)) {
            String[] array = new String[8];
            // week.sun fills slots 0 and 1, so indexes 1 to 7 map Sunday to Saturday and 0 also
            // gives Sunday; any other index throws ArrayIndexOutOfBoundsException.
            String[] tags = {
                    "week.sun",
                    "week.sun",
                    "week.mon",
                    "week.tue",
                    "week.wed",
                    "week.thu",
                    "week.fri",
                    "week.sat",
            };
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                array[i] = getString(lang, tag);
            }
            weekdayArrays.put(lang, array);
        }
        String[] weekdayArray = weekdayArrays.get(lang);
        return weekdayArray[weekday];
    }

    public static String getMilisecondsTimeInLang(long time, String lang) {
        // Milliseconds are truncated to whole seconds, so 1999 ms counts as 1 second.
        return getTimeInLang((int) (time / 1000), lang);
    }

    /**
     * Durations under an hour show minutes and seconds, longer ones hours and minutes with seconds
     * dropped; zero parts are left out and a count of 1 takes the singular word. 3725 seconds
     * gives 1 hour and 2 minutes, 3600 gives "1 hour" once the dangling "and" is trimmed, and 0
     * gives an empty string.
     */
    public static String getTimeInLang(int time, String lang) {
        String[][] strings = {
                {
                        getString(lang, "time.hour"),
                        getString(lang, "time.hours"),
                },
                {
                        getString(lang, "time.min"),
                        getString(lang, "time.mins"),
                },
                {
                        getString(lang, "time.sec"),
                        getString(lang, "time.secs")
                }
        };

        String andString = getString(lang, "time.and");
        int firstTokenType, secondTokenType;
        int firstToken, secondToken;
        if (time < 3600) {// less than hour
            firstTokenType = 1;
            secondTokenType = 2;
            firstToken = time / 60;
            secondToken = time % 60;
        } else {// at least one hour so we show hours and minutes
            firstTokenType = 0;
            secondTokenType = 1;
            firstToken = time / 3600;
            secondToken = (time % 3600) / 60;
        }
        StringBuilder builder = new StringBuilder(20);
        if (firstToken > 0) {
            builder.append(getNumberInLang(firstToken, lang)).append(' ');
            if (firstToken == 1)
                builder.append(strings[firstTokenType][0]);
            else
                builder.append(strings[firstTokenType][1]);

            builder.append(' ').append(andString).append(' ');
        }
        if (secondToken > 0) {
            builder.append(getNumberInLang(secondToken, lang)).append(' ');
            if (secondToken == 1)
                builder.append(strings[secondTokenType][0]);
            else
                builder.append(strings[secondTokenType][1]);
        }
        // Subtracting 2 plus the length of andString removes the word and its two spaces when no
        // second part followed.
        if (builder.toString().endsWith(" " + andString + " ")) {
            builder.setLength(builder.length() - 2 - andString.length());
        } else if (builder.toString().endsWith(" ")) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * The text before the first '.', minus a leading '*', becomes the category and the rest the
     * tag, while the full word, asterisk included, is the lookup key; a word without '.' makes
     * substring throw. Inputs are shared across words in order, each word starting where the
     * previous one stopped consuming.
     */
    public static void generateDictionaryXml(String[] words, String lang, String destAddres, String... inputs) {
        Document dom = XmlTools.createDocument();
        // create root element in document
        Element rootEle = dom.createElement("dictionary");
        dom.appendChild(rootEle);
        int inputIndex = 0;

        // Dictionary item
        class DictItem {
            private String tag;
            private String string;

            String getTag() {
                return tag;
            }

            void setTag(String tag) {
                this.tag = tag;
            }

            String getString() {
                return string;
            }

            void setString(String string) {
                this.string = string;
            }
        }
        HashMap<String, ArrayList<DictItem>> dictHashMap = new HashMap<>(20);
        for (String word : words) {
            int ind = word.indexOf('.');
            String cat = word.substring(0, ind);
            if (cat.startsWith("*"))
                cat = cat.substring(1);
            String tag = word.substring(ind + 1);
            DictItem item = new DictItem();
            item.setTag(tag);
            TempDataBundle db = getString(lang, word, inputs, inputIndex);
            inputIndex += db.getConsumedInputs();
            item.setString(db.getString());
            ArrayList<DictItem> array;
            if (!dictHashMap.containsKey(cat)) {
                array = new ArrayList<>(5);
                dictHashMap.put(cat, array);
            } else {
                array = dictHashMap.get(cat);
            }
            array.add(item);
        }


        // subject category elements
        Set<String> keys = dictHashMap.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String catString = iterator.next();

            Element catElement = dom.createElement("cat");
            // add name attribute to category element
            catElement.setAttribute("name", catString);

            ArrayList<DictItem> dictItems = dictHashMap.get(catString);
            for (DictItem dictItem : dictItems) {
                // word element
                Element element2 = dom.createElement("word");
                element2.setAttribute("tag", dictItem.getTag());

                Text string2 = dom.createTextNode(dictItem.getString());
                element2.appendChild(string2);

                catElement.appendChild(element2);
            }
            // category
            rootEle.appendChild(catElement);
        }
        // print document
        XmlTools.printToFile(dom, destAddres);
        Logger.ms("DICTIONARY xml file for " + lang + " generated in: " + destAddres);
    }


    /**
     * In file mode the bundle comes from parentAddress + namePattern + "_" + lang + ".properties";
     * in package mode a missing language falls back to the _en bundle, cached under the requested
     * language. On failure the error is logged and nothing is cached, so the next call tries
     * again.
     */
    private static void initBoundle(String lang) {
        if (!languageToBoundle.containsKey(lang)) {
            try {
                ResourceBundle rb;
                if (!packageAddressed) {
                    String add = parentAddress + namePattern + "_" + lang + ".properties";
                    rb = new UTF8ResourceBoundle(add);
                } else {
                    try {
                        rb = ResourceBundle.getBundle(parentAddress + namePattern + "_" + lang, new UTF8Control(null));
                    } catch (Exception exp) {
                        rb = ResourceBundle.getBundle(parentAddress + namePattern + "_en", new UTF8Control(null));
                    }
                }
                languageToBoundle.put(lang, rb);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * The text is returned by getString ahead of any bundle entry for that language and tag.
     */
    public static void replaceString(String language, String tag, String text) {
        overrideMap.put(language + "~" + tag, text);
    }

}
