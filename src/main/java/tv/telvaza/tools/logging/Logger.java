/*
 * A process-wide static logger. It filters each line by level and prints a colored line, with an
 * optional header, to standard output. It sends a plain copy to LogServer and keeps that copy in
 * memory until the buffer holds more than forceNumber entries, when forceWrite appends the buffer
 * to the current log file. The category and level of the previous line decide whether a header is
 * printed, and the category color table supplies line colors. The static initializer prepares
 * logs/logs.txt, and showApplicationIntro, setFile or setLogFolder can redirect the file later;
 * entries buffered before a redirect go to the new target at the next flush. Exceptions become
 * stack-trace text that goes to the same buffer and to LogServer.
 */
package tv.telvaza.tools.logging;

import java.awt.EventQueue;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import tv.telvaza.tools.config.SharedSettings;
import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.date.KhorshidiCalendar;
import tv.telvaza.tools.versioning.VersionInformation;

/**
 * All members are static, so every caller in the same class loader shares one logger state.
 */
public class Logger {

    /**
     * Bold-plus-color ANSI escape sequences for level and banner colors; forwardColor and getColor
     * replace them with empty strings while colors are disabled.
     */
    public static final String ANSI_RED = "\u001B[1m\u001B[31m";
    public static final String ANSI_GREEN = "\u001B[1m\u001B[32m";
    public static final String ANSI_YELLOW = "\u001B[1m\u001B[33m";
    public static final String ANSI_BLUE = "\u001B[1m\u001B[34m";
    public static final String ANSI_PURPLE = "\u001B[1m\u001B[35m";
    public static final String ANSI_CYAN = "\u001B[1m\u001B[36m";
    public static final String ANSI_WHITE = "\u001B[1m\u001B[37m";

    public static final String ANSI_BLACK = "\u001B[30m";
    public static final String ANSI_BG_BLACK = "\u001B[43m";

    public static final String BRIGHT_OR_BOLD = "\u001B[1m";

    /**
     * Category that log treats as no category: it leaves preCategory unchanged and colors the line
     * with the level color instead of a category color.
     */
    public static final String CAT_NO = "NONE";

    /**
     * Category passed by every shortcut method; getColor answers it with lastCatColor and leaves
     * lastCat alone, so the line keeps the name and color of the last category selected.
     */
    public static final String CAT_NOTCHANEG = "NOT_CHANGE";

    /**
     * Not final, because disableColors empties it and enableColors restores it. LogLevelColors and
     * initializeColors read it at class load, so they keep the escape value.
     */
    public static String ANSI_RESET = "\u001B[0m";

    /**
     * Indexed by LogLevel ordinal in the header, as LogLevelColors is, so each array needs one
     * entry for each LogLevel constant.
     */
    private static final char LogLevelSymbols[] = {'☠', '☏', '☺', '♫', '♽', '♾'};

    private static final String LogLevelColors[] = {ANSI_RED, ANSI_GREEN, ANSI_RESET,
            ANSI_BLUE, ANSI_PURPLE, ANSI_BLACK};

    /**
     * Plain-text entries not yet on disk. log and logException add to it, forceWrite writes it out
     * and clears it, and showLogViewer hands this same list to the viewer.
     */
    private static final ArrayList<String> logs = new ArrayList<String>(100);

    /**
     * Rebuilt by enableApplicationFlag; until then it holds only a newline and a reset.
     */
    private static StringBuilder LINE_SEPERATOR = new StringBuilder("\n" + ANSI_RESET);

    /**
     * forceWrite joins folder and file name with no separator, so this value ends with the
     * separator or is empty.
     */
    private static String logFolder = "logs" + File.separator;

    // name of the current log file
    private static String logFile = "logs";

    // name of current applications we are logging for it
    private static String applicationName = "Unknown App";

    /**
     * forwardColor and getColor return empty strings while this is set.
     */
    private static boolean colorDisabled = false;

    /**
     * When set, log never prints the header block, whatever the category or level.
     */
    private static boolean headerDisabled = false;

    /**
     * preCategory and preLevel hold the previous line's category and level; log prints a header
     * when either differs, comparing categories without regard to case.
     */
    private static String preCategory = CAT_NO;

    /**
     * Category name shown in headers and file lines; getColor and the changeCategory overloads
     * update it.
     */
    private static String lastCat = CAT_NO;

    /**
     * Maps category names to color escapes. initializeColors seeds CAT_NO and CAT_NOTCHANEG;
     * setCategories and the changeCategory overloads add entries.
     */
    private static HashMap<String, String> categoryColors = new HashMap<String, String>(10);

    /**
     * Console line prefix set by enableApplicationFlag: the flag color, the last two characters of
     * the app name and a colon. Null means no prefix.
     */
    private static String logAppName = null;

    /**
     * appColor and appName keep the last enableApplicationFlag arguments so that disableColors and
     * enableColors can rebuild the prefix; appColor stays null until the flag is first enabled.
     */
    private static String appColor = null;

    private static String appName = null;

    /**
     * Once set, enableApplicationFlag returns at once, including the rebuilds from disableColors
     * and enableColors.
     */
    private static boolean applicationFlagSkip = false;

    /**
     * log and logException call forceWrite when the buffer holds more than this many entries, so
     * with 30 the 31st entry triggers a write.
     */
    private static int forceNumber = 30;

    /**
     * log drops lines whose level ordinal is above this level's ordinal; showApplicationIntro
     * replaces it with the level from SharedSettings.
     */
    private static LogLevel logLevel = LogLevel.all;

    private static String lastCatColor = ANSI_RESET;

    /**
     * Built together with LINE_SEPERATOR by enableApplicationFlag and null until then.
     */
    private static StringBuilder LINE_SEPERATOR_END;

    private static LogLevel preLevel = LogLevel.all;

    /**
     * First line of each exception trace that logException buffers.
     */
    static final String EXCEPTION_FOOTPRINT = "EXCEPTION OCCURRED!\r\n";

    private static String exceptionString = "";

    /**
     * Emptying ANSI_RESET removes the reset suffix from console lines. Rebuilding the flag removes
     * the color from logAppName, but the separators fall back to ANSI_GREEN because an empty color
     * does not start with an escape.
     */
    public static void disableColors() {
        colorDisabled = true;
        ANSI_RESET = "";
        if (appColor != null) {
            enableApplicationFlag(appName, appColor);
        }
    }

    public static void disableHeaders() {
        headerDisabled = true;
    }

    /**
     * Restores the reset sequence and rebuilds the application flag so that logAppName carries its
     * color again.
     */
    public static void enableColors() {
        colorDisabled = false;
        ANSI_RESET = "\u001B[0m";
        if (appColor != null) {
            enableApplicationFlag(appName, appColor);
        }
    }

    /**
     * shows the application intro using the release info provided by VersionInformation.
     */
    public static void showApplicationIntro() {
        // Release day, month and year are copied from VersionInformation into a fresh calendar. No
        // log location is passed, so the file name is derived from the server name.
        KhorshidiCalendar releaseDate = new KhorshidiCalendar();
        releaseDate.setDay(VersionInformation.i().getReleaseDay());
        releaseDate.setMonth(VersionInformation.i().getReleaseMonth());
        releaseDate.setYear(VersionInformation.i().getReleaseYear());

        showApplicationIntro(VersionInformation.i().getServerName(), VersionInformation.i().getAuthor(),
                releaseDate, null, VersionInformation.i().getReleaseVersion(), VersionInformation.i().getReleaseChanges());
    }

    /**
     * VersionInformation gets the servlet context before the no-argument overload reads release
     * data from it.
     */
    public static void showApplicationIntro(ServletContext servletContext) {
        VersionInformation.defineFileLocation(servletContext);
        showApplicationIntro();
    }

    /**
     * Same as the no-argument overload, except that the log file moves to overrideLogLocation
     * instead of a name derived from the server name.
     */
    public static void showApplicationIntro(String overrideLogLocation) {
        KhorshidiCalendar releaseDate = new KhorshidiCalendar();
        releaseDate.setDay(VersionInformation.i().getReleaseDay());
        releaseDate.setMonth(VersionInformation.i().getReleaseMonth());
        releaseDate.setYear(VersionInformation.i().getReleaseYear());

        showApplicationIntro(VersionInformation.i().getServerName(), VersionInformation.i().getAuthor(),
                releaseDate, overrideLogLocation, VersionInformation.i().getReleaseVersion(), VersionInformation.i().getReleaseChanges());
    }

    /**
     * shows the application intro with a Khorshidi release date, for example
     * <pre>
     *    {@code Logger.showApplicationIntro(
     *                              "my-service",
     *                              "author",
     *                              KhorshidiCalendar.get(year, month, day));}
     * </pre>
     * alternatively the release date can be given as year, month and day:
     * <pre>
     * {@code  Logger.showApplicationIntro(
     *                              "my-service",
     *                              "author",
     *                              year,
     *                              month,
     *                              day);}
     * </pre>
     * <p>
     * The application intro also defines the location of the log file. by default
     * it logs to the default name; the overloads taking overrideLogLocation change it.
     */
    public static void showApplicationIntro(String applicationName, String author, KhorshidiCalendar releaseDate) {
        showApplicationIntro(applicationName, author, releaseDate, null);
    }

    /**
     * The year, month and day are turned into a Khorshidi date by KhorshidiCalendar.get; nothing
     * is checked here.
     */
    public static void showApplicationIntro(String applicationName, String author, int releaseDate_YYYY, int releaseDate_MM, int releaseDate_DD) {
        showApplicationIntro(applicationName, author,
                KhorshidiCalendar.get(releaseDate_YYYY, releaseDate_MM, releaseDate_DD), null);
    }

    public static void showApplicationIntro(String applicationName, String author, int releaseDate_YYYY, int releaseDate_MM, int releaseDate_DD, String overrideLogLocation) {
        showApplicationIntro(applicationName, author,
                KhorshidiCalendar.get(releaseDate_YYYY, releaseDate_MM, releaseDate_DD), overrideLogLocation);
    }

    public static void showApplicationIntro(String applicationName, String author, KhorshidiCalendar releaseDate,
                                            String overrideLogLocation) {
        // Version and changes URL are null, so the banner leaves out their lines.
        showApplicationIntro(applicationName, author, releaseDate, overrideLogLocation, null, null);
    }

    public static void showApplicationIntro(String applicationName, String author, KhorshidiCalendar releaseDate,
                                            String overrideLogLocation, String version, String changesUrl) {
        // Stored first because the default file name and the title chosen by showLogViewer both
        // use it.
        Logger.applicationName = applicationName;
        // Each banner line starts with a color from forwardColor, and the whole banner is logged
        // as one urgent entry.
        StringBuilder detail = new StringBuilder(100);
        detail.append(forwardColor(ANSI_RED)).append("----------------------").append('\n');
        detail.append(forwardColor(ANSI_RED)).append("Acme Labs, Streaming Team").append('\n');
        detail.append(forwardColor(ANSI_PURPLE)).append("Module: ").append(applicationName).append('\n');
        detail.append(forwardColor(ANSI_PURPLE)).append("Author: ").append(author).append('\n');
        detail.append(forwardColor(ANSI_PURPLE)).append("Release Date: ").append(releaseDate.toString("$y2%/$m2%/$d2%")).append('\n');
        if (version != null) detail.append(forwardColor(ANSI_PURPLE)).append("Version: ").append(version).append('\n');
        if (changesUrl != null) detail.append(forwardColor(ANSI_PURPLE)).append("Changes URL: ").append(changesUrl).append('\n');

        // Running date and time come from the current moment converted to the Khorshidi calendar.
        KhorshidiCalendar cal = new KhorshidiCalendar();
        cal.setCalendar(Calendar.getInstance());

        detail.append("Running Date: ").append(cal.toString("$y2%/$m2%/$d2%")).append('\n');
        detail.append("Running Time: ").append(cal.toString("$H2%:$i2%:$s2%")).append('\n');

        detail.append(forwardColor(ANSI_RED)).append("----------------------").append('\n');
        // Logged before setLevel below, so the level in force before the intro filters it. It
        // stays in the buffer until forceWrite at the end writes it into the fresh file.
        u(detail.toString());

        // automatically we refer to SharedSettings to define our logging level
        setLevel(SharedSettings.i().getLevel());


        // An override is split at its last separator into folder and file. With '/' as separator,
        // logs2/app.txt gives folder logs2/ and file app.txt; a bare name gives an empty folder,
        // so the file is resolved against the working directory.
        if (overrideLogLocation != null) {
            logFolder = "";
            logFile = overrideLogLocation;
            // if it has name folder name because contains separator
            if (overrideLogLocation.contains(File.separator)) {
                int index = overrideLogLocation.lastIndexOf(File.separator);
                logFolder = overrideLogLocation.substring(0, index + 1);
                logFile = overrideLogLocation.substring(index + 1);
                File folder = new File(logFolder);
                folder.mkdirs();
            } else {
                logFile = overrideLogLocation;
                File folder = new File(logFolder);
                folder.mkdirs();
                folder = new File(logFolder);
                System.out.println("file: " + folder);
                System.out.println("file: " + folder.getAbsolutePath());

            }
        } else {
            // Without an override, the application name with spaces turned into underscores is put
            // in front of the current file name: "My App" and logs.txt give My_App_logs.txt inside
            // logs/.
            logFile = applicationName.replace(' ', '_') + "_" + logFile;
            File folder = new File(logFolder);
            folder.mkdirs();
        }

        // An earlier file with the same name is copied to ".bak" before it is deleted, so each
        // start writes into a fresh file. It is kept when the copy fails.
        File file = new File(logFolder + logFile);
        if (file.exists() && FileTools.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + ".bak")) {
            file.delete();
        }

        // Writes the banner and anything buffered earlier into the fresh file, creating the file
        // if it is missing.
        forceWrite();
    }

    public static void applicationFlagSkip() {
        applicationFlagSkip = true;
    }

    /**
     * Precondition: appName needs at least two characters, because the prefix takes its last two
     * and substring throws otherwise. Also builds the 80-column opening and closing separators.
     */
    public static void enableApplicationFlag(String appName, String color) {
        if (applicationFlagSkip) return;
        appColor = color;
        Logger.appName = appName;
        if (colorDisabled) {
            color = "";
        }
        logAppName = color + appName.substring(appName.length() - 2) + ":";

        int MAXIMUM_NUM_OF_DASHES = 80;
        // The color counts only when it is an escape sequence; anything else, including the empty
        // string used while colors are disabled, makes the separators green.
        if (!color.startsWith("\u001B[")) {
            color = ANSI_GREEN;
        }

        LINE_SEPERATOR = new StringBuilder(MAXIMUM_NUM_OF_DASHES + color.length());
        LINE_SEPERATOR.append(color);

        if (appName.length() > MAXIMUM_NUM_OF_DASHES)
            appName = appName.substring(0, MAXIMUM_NUM_OF_DASHES);
        // Centers the name. For an 8-character name, 36 dashes come before it and the next loop
        // pads from column 44 to 80 with 36 more; a 7-character name gets 36 before it and 37
        // after.
        int numberOfDashes = (MAXIMUM_NUM_OF_DASHES - appName.length()) / 2;
        int i;
        for (i = 0; i < numberOfDashes; i++) {
            LINE_SEPERATOR.append('-');
        }

        LINE_SEPERATOR.append(appName);
        i += appName.length();

        for (; i < MAXIMUM_NUM_OF_DASHES; i++) {
            LINE_SEPERATOR.append('-');
        }

        // The first and last columns after the color become corner arrows; a name of 80 or more
        // characters leaves no dashes, so its own end characters are replaced.
        LINE_SEPERATOR.setCharAt(color.length(), '↙');
        LINE_SEPERATOR.setCharAt(LINE_SEPERATOR.length() - 1, '↘');

        // The closing separator is 80 dashes with arrows at both ends and a reset appended.
        LINE_SEPERATOR_END = new StringBuilder(MAXIMUM_NUM_OF_DASHES + color.length());
        LINE_SEPERATOR_END.append(color);
        for (int j = 0; j < MAXIMUM_NUM_OF_DASHES; j++) {
            LINE_SEPERATOR_END.append('-');
        }
        LINE_SEPERATOR_END.setCharAt(color.length(), '↖');
        LINE_SEPERATOR_END.setCharAt(LINE_SEPERATOR.length() - 1, '↗');
        LINE_SEPERATOR_END.append(ANSI_RESET);
    }

    private static String forwardColor(String color) {
        if (colorDisabled) {
            return "";
        }
        return color;
    }

    /**
     * Resolves a category to a color and records it in lastCat; for CAT_NOTCHANEG it returns
     * lastCatColor and leaves lastCat as it was.
     */
    private static String getColor(String catName) {
        if (colorDisabled) {
            return "";
        }
        if (catName.equals(CAT_NOTCHANEG)) {
            return lastCatColor;
        }
        String color = categoryColors.get(catName);
        // if color is not present
        // An unknown category gets the CAT_NO color but is not stored, and lastCatColor is left as
        // it was.
        if (color == null) {
            lastCat = catName;
            return categoryColors.get(CAT_NO);
        } else {
            lastCatColor = color;
            lastCat = catName;
            return color;
        }
    }

    /**
     * set the category names and colors
     */
    public static boolean setCategories(String categoryNames[], String catAnsiEscapeColors[]) {
        // The two arrays are read in parallel, so the color array must be at least as long as the
        // name array. A name repeated later in the array wins, and a color already stored is
        // replaced.
        for (int i = 0; i < categoryNames.length; i++) {
            String catName = categoryNames[i];
            String color = categoryColors.get(catName);
            // if already exists
            if (color != null) {
                categoryColors.remove(catName);
            }
            categoryColors.put(catName, catAnsiEscapeColors[i]);
        }
        // Returns true whatever the input, so callers can't use the result to detect problems.
        return true;
    }

    /**
     * switches to the given category, keeping the color already set for it
     */
    public static void changeCategory(String category) {
        // For an unknown category, getColor returns the CAT_NO color without storing it, and that
        // color becomes lastCatColor; with colors disabled lastCatColor becomes empty.
        lastCatColor = getColor(category);
        preCategory = category;
    }

    /**
     * change log category so line prints will change to its set color
     * but if already a color is set for this category, that color
     * will be used but not the specified one
     */
    public static void changeCategory(String category, String categoryColor) {
        // Setting preCategory here makes the next shortcut call, which passes CAT_NOTCHANEG, count
        // as a change, so that call prints a header naming this category.
        preCategory = category;
        String color = categoryColors.get(category);
        if (color == null) {
            color = categoryColor;
            categoryColors.put(category, color);
        }
        lastCatColor = color;
        lastCat = category;
    }

    /**
     * this is the complete usage of category change command.
     * with this parameters, category color can be overriden.
     */
    public static void changeCategory(String category, String categoryColor, boolean overrideCategoryLine) {
        // Unlike the two-argument form, a true overrideCategoryLine replaces a color already
        // stored for the category.
        preCategory = category;
        String color = categoryColors.get(category);

        if (color == null) {
            color = categoryColor;
            categoryColors.put(category, color);
        } else if (overrideCategoryLine) {
            color = categoryColor;
            categoryColors.remove(category);
            categoryColors.put(category, color);
        }

        lastCatColor = color;
        lastCat = category;
    }

    public static void main(String[] args) {
        showLogViewer(null);
    }

    public static void showLogViewer() {
        showLogViewer(null);
    }

    /**
     * The look-and-feel is chosen on a new thread, and the window is built on the event dispatch
     * thread; without Nimbus the default look-and-feel stays. The viewer gets the live buffer,
     * which forceWrite clears at each flush, and a null name falls back to applicationName.
     */
    public static void showLogViewer(String name) {
        // Set the look and feel in a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (final ClassNotFoundException | InstantiationException
                        | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                    ex.printStackTrace();
                }
                // Show the LogViewer in the event dispatch thread
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        new LogViewer(logs, (name != null ? name : applicationName)).setVisible(true);
                    }
                });
            }
        }).start();
    }

    /**
     * The name is resolved inside the current logFolder. Buffered entries are not flushed first,
     * so they go into the new file at the next forceWrite.
     */
    public static void setFile(String logfile) {
        File file = new File(logFolder + logfile);
        System.out.println(file.getAbsolutePath());
        if (file.exists()) {
            // Any existing file is copied to ".bak" and, once copied, deleted before the name is switched.
            if (FileTools.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + ".bak"))
                file.delete();

        }
        logFile = logfile;
    }

    /**
     * Splits the location the same way showApplicationIntro does, but neither backs up an existing
     * file nor flushes the buffer.
     */
    public static void setLogFolder(String overrideLogLocation) {
        FileTools.getAsPath(overrideLogLocation, false, true);
        logFolder = "";
        logFile = overrideLogLocation;
        // if it has name folder name because contains separator
        if (overrideLogLocation.contains(File.separator)) {
            int index = overrideLogLocation.lastIndexOf(File.separator);
            logFolder = overrideLogLocation.substring(0, index + 1);
            logFile = overrideLogLocation.substring(index + 1);
            File folder = new File(logFolder);
            folder.mkdirs();
        } else {
            logFile = overrideLogLocation;
            File folder = new File(logFolder);
            folder.mkdirs();
            folder = new File(logFolder);
            System.out.println("file: " + folder);
            System.out.println("file: " + folder.getAbsolutePath());
        }
    }

    public static void setLevel(LogLevel level) {
        setLogLevel(level);
    }

    /**
     * Matches LogLevel names exactly, with case; an unknown or null string selects LogLevel.all.
     */
    public static void setLevel(String levelString) {
        LogLevel level = LogLevel.all;
        for (LogLevel l : LogLevel.values()) {
            if (l.name().equals(levelString)) {
                level = l;
            }
        }
        setLogLevel(level);
    }

    // just for convenience
    @Deprecated
    public static void log(LogLevel level, CharSequence logLine) {
        log(CAT_NOTCHANEG, level, logLine);
    }

    /**
     * Each shortcut passes CAT_NOTCHANEG, so it keeps the last category's name and color; each
     * one-letter form has the same level as its long-named twin.
     */
    public static void disable(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.disable, logLine);
    }

    public static void urgent(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.urgent, logLine);
    }

    public static void normal(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.normal, logLine);
    }

    public static void many(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.many, logLine);
    }

    public static void massive(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.massive, logLine);
    }

    public static void all(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.all, logLine);
    }

    public static void d(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.disable, logLine);
    }

    public static void u(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.urgent, logLine);
    }

    public static void n(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.normal, logLine);
    }

    public static void mn(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.many, logLine);
    }

    public static void ms(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.massive, logLine);
    }

    public static void a(CharSequence logLine) {
        log(CAT_NOTCHANEG, LogLevel.all, logLine);
    }

    public static synchronized void log(String category, LogLevel level, CharSequence logLine) {
        // if this log level is permitted to log
        if (level.ordinal() > getLogLevel().ordinal())
            return;

        // A header is printed when the category differs from the previous one, ignoring case, or
        // when the level changes. Two n() calls in a row print one header, and a u() after them
        // prints another.
        boolean printHeader = false;
        if (preCategory == null || !preCategory.equalsIgnoreCase(category) || preLevel != level) {
            if (!headerDisabled) printHeader = true;
        }

        // A CAT_NO line leaves preCategory alone, so it does not count as a category switch when
        // the next line is checked for a header.
        if (!category.equals(CAT_NO)) {
            preCategory = category;
        }
        preLevel = level;

        // Also called for its side effects: it updates lastCat and lastCatColor before the header
        // and the file line read lastCat.
        String catColor = getColor(category);

        // get current time and date
        long currentTime = System.currentTimeMillis();
        Date time = new Date(currentTime);
        String shortTime = time.toString();

        // The header is a dashed rule, then a line with level, level symbol, lastCat, epoch
        // milliseconds and the Date text, then another rule. Each following line starts with
        // logAppName so that the block lines up with the console prefix.
        String header = "";
        if (printHeader) {
            header = "-------------------------------------------------------------------\n";
            header += forwardColor(LogLevelColors[level.ordinal()]) + level + "\t" + LogLevelSymbols[level.ordinal()] + "\t" + lastCat + " \t " + currentTime + " ⌚ " + shortTime + "\n";
            header += (logAppName != null ? logAppName : "") + "-------------------------------------------------------------------\n";
            header += (logAppName != null ? logAppName : "");
        }

        String mainColor;
        // CAT_NO lines take the level color; any other category, CAT_NOTCHANEG included, takes the
        // color from getColor.
        if (!category.equals(CAT_NO)) {
            mainColor = catColor;
        } else {
            mainColor = forwardColor(LogLevelColors[level.ordinal()]);
        }
        String consoleLine = (logAppName != null ? logAppName : "") + header +
                mainColor + logLine + ANSI_RESET;

        // The file and LogServer form has no colors: the level's text, "@", lastCat, a tab, epoch
        // milliseconds, a tab and the line.
        String toFile = level + "@" + lastCat + " \t " + currentTime + "\t" + logLine;


        // Buffer access is also guarded by the logs monitor because logException and forceWrite
        // reach the buffer without holding the class lock.
        synchronized (logs) {
            logs.add(toFile);
        }

        // Console output and LogServer come in the same order as the buffer, since log is
        // synchronized.
        System.out.println(consoleLine);
        LogServer.write(toFile);

        // if number of logs more than forceNumber
        synchronized (logs) {
            // Checked after the line is output, so the flush happens on the call that pushes the
            // buffer past forceNumber. forceWrite locks logs again, which works because the
            // monitor is reentrant.
            if (logs.size() > getForceNumber()) {
                forceWrite();
            }
        }
    }

    public static void logException(Throwable exp, CharSequence logLine) {
        e(exp, logLine, true);
    }

    public static void e(Throwable exp, CharSequence logLine) {
        e(exp, logLine, true);
    }

    @Deprecated
    public static void logException(Throwable exp, CharSequence logLine, boolean console) {
        e(exp, logLine, console);
    }

    /**
     * Switches to the ERROR category, which is red on first use and keeps its stored color after
     * that. It logs the text at the disable level with the exception and cause messages, then
     * buffers the full trace; a cause without a message appears as "caused by null".
     */
    public static void e(Throwable exp, CharSequence logLine, boolean console) {
        changeCategory("ERROR", ANSI_RED);
        d(logLine + "\r\n" + forwardColor(ANSI_RED) + (exp.getMessage() != null ? "error was: " + exp.getMessage() : "") +
                (exp.getCause() != null ? " caused by " + exp.getCause().getMessage() : ""));
        logException(exp, console);
    }

    @Deprecated
    public static void logException(Throwable exp) {
        logException(exp, true);
    }

    public static void e(Throwable exp) {
        logException(exp, true);
    }

    @Deprecated
    public static void logException(Throwable exp, boolean console) {
        // The trace is gathered through an in-memory Writer that appends to the StringBuilder. The
        // result is the footprint line, the message, a rule, the stack trace and a closing rule.
        final StringBuilder trace = new StringBuilder(100);
        trace.append(EXCEPTION_FOOTPRINT);
        if (exp.getMessage() != null)
            trace.append(exp.getMessage());
        trace.append("---------------------------------------------------------\r\n");

        exp.printStackTrace(new PrintWriter(new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                trace.append(cbuf, off, len);
            }

            @Override
            public void flush() throws IOException {

            }

            @Override
            public void close() throws IOException {

            }
        }));

        trace.append("---------------------------------------------------------");
        // console controls only the standard output copy; the trace always goes to LogServer and
        // into the buffer.
        if (console) System.out.println(trace);

        String traceString = trace.toString();

        LogServer.write(traceString);

        // add errors to logs
        synchronized (logs) {
            // Trace entries skip the level filter and have no level or category prefix. This
            // method does not take the class lock that log holds, so only the logs monitor orders
            // its buffer access.
            logs.add(traceString);
            if (logs.size() > getForceNumber()) {
                forceWrite();
            }
        }
    }

    public static void forceWrite() {
        // concatenate new logs to logFile(file)
        BufferedWriter writerLogs = null;
        try {

            String file = logFolder + logFile;
            // Made absolute so that missing parent folders can be created; if the folder still
            // does not exist, accessDeniedPrompt ends the process.
            File f = new File(file).getAbsoluteFile();
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                if (!f.getParentFile().exists()) accessDeniedPrompt(f);
                System.out.println("creating " + f.getAbsolutePath());
                f.createNewFile();
            }

            // Writing and clearing happen under the logs monitor. Entries added meanwhile wait
            // until after the clear, so they are neither dropped nor written twice.
            synchronized (logs) {
                writerLogs =
                        new BufferedWriter(new FileWriter(file, true));
                for (String log : logs) {
                    // Each entry is appended with a CRLF ending, after whatever the file already
                    // holds.
                    writerLogs.write(log + "\r\n");
                }
                logs.clear();
            }
            writerLogs.close();


        } catch (IOException ex) {
            // Any IOException while creating or writing the file ends the process through
            // accessDeniedPrompt.
            accessDeniedPrompt(null);
            ex.printStackTrace();
        } finally {
            try {
                if (writerLogs != null) writerLogs.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prints a hint naming the parent folder, or no path when f is null, then stops the JVM with
     * status 1.
     */
    private static void accessDeniedPrompt(File f) {
        System.out.println("I can't create file " + (f != null ? f.getParentFile().getAbsolutePath() : "") + ". It seems that I haven't permission to create the folder. In Windows, we can't make" +
                " directories in Program Files folder. Place Web server files (e.g. Tomcat) to another" +
                " folder or make specific folder writable. Exiting ...");
        System.exit(1);
    }


    /**
     * log and logException read this on every entry, so setForceNumber takes effect at once; zero
     * or a negative value flushes on every entry.
     */
    static int getForceNumber() {
        return forceNumber;
    }

    public static void setForceNumber(int forceNumber) {
        Logger.forceNumber = forceNumber;
    }

    static LogLevel getLogLevel() {
        return logLevel;
    }

    static void setLogLevel(LogLevel logLevel) {
        Logger.logLevel = logLevel;
    }

    /**
     * The CAT_NO entry is the fallback color that getColor returns for unknown categories.
     */
    private static void initializeColors() {
        categoryColors.put(CAT_NO, ANSI_RESET);
        categoryColors.put(CAT_NOTCHANEG, ANSI_RESET);
    }

    static {
        // create log folder
        File file = new File(logFolder);
        // Runs at class load, before any call: it creates logs/ under the working directory and
        // sets the default name logs.txt, so early lines flush to logs/logs.txt until something
        // redirects them.
        file.mkdirs();

        // building log name
        KhorshidiCalendar cal = new KhorshidiCalendar();
        cal.setCalendar(Calendar.getInstance());
        logFile = logFile + ".txt";

        // keep a backup of the previous log file
        file = new File(file.getAbsolutePath() + File.separator + logFile);
        // backedUp is true when there is nothing to back up or the copy to .bak worked. The old
        // file is deleted only in that case, so if the copy fails it stays and new entries are
        // appended to it.
        boolean backedUp = !file.exists() || FileTools.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + ".bak");

        // remove the previous log file, once it is backed up
        File oldFile = new File(logFolder + File.separator + logFile);
        if (oldFile.exists() && backedUp) {
            oldFile.delete();
        }

        // initialize other things
        initializeColors();

    }

    /**
     * A failed delete is reported as a log line at level all, not as an exception, so it appears
     * only when the configured level lets LogLevel.all through.
     */
    public static void deleteFile(String fileName) {
        File f = new File(fileName);
        boolean delete = f.delete();
        if (!delete) {
            a("I couldn't delete " + f.getAbsolutePath());
        }
    }

    /**
     * Reports a failed delete the same way as the name-based overload.
     */
    public static void deleteFile(File f) {
        boolean delete = f.delete();
        if (!delete) {
            a("I couldn't delete " + f.getAbsolutePath());
        }
    }

}
