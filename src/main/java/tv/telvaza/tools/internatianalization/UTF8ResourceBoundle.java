/*
 * Loads every entry of a UTF-8 properties file once, in the constructor, and serves all lookups
 * from that table.
 */
package tv.telvaza.tools.internatianalization;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A bundle read from a .properties file in UTF-8.
 */
public class UTF8ResourceBoundle extends ResourceBundle {

    private final Properties properties = new Properties();

    public UTF8ResourceBoundle(String propertiesFilePath) throws IOException {
        // A missing or unreadable file throws IOException here; the reader is closed either way.
        try (Reader reader = Files.newBufferedReader(Paths.get(propertiesFilePath), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    @Override
    protected Object handleGetObject(String key) {
        // Returns null for an absent key, which lets ResourceBundle try the parent bundle.
        return properties.getProperty(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(properties.stringPropertyNames());
    }
}
