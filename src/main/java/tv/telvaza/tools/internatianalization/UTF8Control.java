/*
 * Passes non-properties formats to the default Control and reads the properties format itself,
 * decoding the file as UTF-8. It reads through the loader given here or, if that is null, the one
 * ResourceBundle passes in.
 */
package tv.telvaza.tools.internatianalization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads .properties bundles from the class path as UTF-8, through the given loader, or through
 * the one ResourceBundle hands in when that is null.
 */
public class UTF8Control extends ResourceBundle.Control {

    private final ClassLoader loader;

    public UTF8Control(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        if (!"java.properties".equals(format))
            return super.newBundle(baseName, locale, format, loader, reload);
        // For example, base name messages with locale fa gives messages_fa.properties.
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = (this.loader != null ? this.loader : loader).getResourceAsStream(resourceName);
        // null tells ResourceBundle that no bundle exists here, so it moves on to the next
        // candidate locale.
        if (stream == null)
            return null;
        // Closing the reader also closes the stream.
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
