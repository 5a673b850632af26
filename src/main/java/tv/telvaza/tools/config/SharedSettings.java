/*
 * Application settings loaded once under the name shared, version 1. i() returns the filled
 * instance, and postFill turns the stored loglevel text into a LogLevel.
 */
package tv.telvaza.tools.config;

import tv.telvaza.tools.logging.LogLevel;

public class SharedSettings {

    static ConfigHelper<SharedSettings> helper =
            new ConfigHelper<>(SharedSettings.class, "shared", "1");

    public static SharedSettings i() {
        return helper.instance();
    }

    private String loglevel = "many";
    /**
     * Configurator neither reads nor stores this type; the field is derived in postFill.
     */
    private LogLevel level;

    private int pageSize = 10;

    public void postFill() {
        // valueOf throws IllegalArgumentException when the stored text matches no constant;
        // ConfigHelper then exits the process.
        level = LogLevel.valueOf(loglevel);
    }

    public LogLevel getLevel() {
        return level;
    }

    public int getPageSize() {
        return pageSize;
    }
}
