package tv.telvaza.tools.versioning;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;

import tv.telvaza.tools.data.DataConverter;

/**
 * Loads release informations / changes / time ecc.
 */
public class VersionInformation {

    /**
     * The one cached instance, built by the first i() call that parses the file, and never
     * reloaded. A location set after that call has no effect.
     */
    private static VersionInformation instance;
    private static String root;
    private int releaseYear;
    private int releaseMonth;
    private int releaseDay;
    private String releaseVersion;
    private int releaseVersionSequenceNumber;
    private String releaseChanges;
    private String author;
    private String serverName;


    /**
     * Specifies location of versioning file (build.properties).
     * If null will be picked as root.
     */
    public static void defineFileLocation(String folderOfBuildPropertiesFile) {
        // With a null folder, build.properties is looked up relative to the process working
        // directory.
        root = folderOfBuildPropertiesFile;
    }

    /**
     * Tries to decide file location based on tomcat webApplication Context.
     */
    public static void defineFileLocation(ServletContext webAppContext) {
        String servletLocation = null;

        try {
            servletLocation = webAppContext.getRealPath("/");
        } catch (Exception ignored) {
        }

        // Adds a trailing separator so "WEB-INF" becomes a child folder, e.g. "/opt/app" becomes
        // "/opt/app/WEB-INF". Without a real path (a packed archive) the location is null.
        if (servletLocation != null && !servletLocation.endsWith(File.separator))
            servletLocation += File.separator;

        defineFileLocation(servletLocation == null ? null : servletLocation + "WEB-INF");
    }


    /**
     * Builds the instance lazily from build.properties. Call defineFileLocation before the first
     * call.
     */
    public static synchronized VersionInformation i() {
        if (instance == null) {
            // The instance is stored only after parsing. If a parse below throws, nothing is
            // stored and the next call reads the file again.
            VersionInformation information = new VersionInformation();
            Properties buildProperties = new Properties();

            if (root != null && !root.endsWith(File.separator))
                root += File.separator;

            File file = new File((root != null ? root : "") + "build.properties");
            try (FileReader reader = new FileReader(file)) {
                buildProperties.load(reader);
            } catch (IOException e) {
                // A failed read leaves the properties empty. The release.year parse below then
                // throws NumberFormatException.
                System.out.print("I can't read build.properties file!");
            }


            information.author = buildProperties.getProperty("author");
            information.serverName = buildProperties.getProperty("server.name");

            information.releaseVersion = buildProperties.getProperty("release.version");
            // The sequence number is optional and defaults to 0. Year, month and day must be
            // present and numeric.
            information.releaseVersionSequenceNumber =
                    buildProperties.getProperty("release.sequenceNumber") == null ?
                            0 : Integer.parseInt(buildProperties.getProperty("release.sequenceNumber"));
            information.releaseYear = Integer.parseInt(buildProperties.getProperty("release.year"));
            information.releaseMonth = Integer.parseInt(buildProperties.getProperty("release.month"));
            information.releaseDay = Integer.parseInt(buildProperties.getProperty("release.day"));

            information.releaseChanges = buildProperties.getProperty("release.changes");
            try {
                if (information.releaseChanges != null && information.releaseChanges.length() > 0) {
                    information.releaseChanges = new String(information.releaseChanges.getBytes(), "UTF-8").trim();
                    // The '*' is escaped because split takes a regular expression.
                    information.releaseChanges = DataConverter.arrayToString(information.releaseChanges.split("\\*"), "\n*");
                }
            } catch (Exception ignored) {
            }
            VersionInformation.instance = information;
        }
        return instance;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public int getReleaseMonth() {
        return releaseMonth;
    }

    public int getReleaseDay() {
        return releaseDay;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getReleaseChanges() {
        return releaseChanges;
    }

    public String getAuthor() {
        return author;
    }

    public String getServerName() {
        return serverName;
    }

    public int getReleaseVersionSequenceNumber() {
        return releaseVersionSequenceNumber;
    }


}
