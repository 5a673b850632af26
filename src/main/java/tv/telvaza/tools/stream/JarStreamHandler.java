package tv.telvaza.tools.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * a simple stream copier implementation suitable for most situations
 */
public class JarStreamHandler implements StreamHandler {
    @Override
    public InputStream open(String file) {
        // The leading "/" resolves from the classpath root instead of this class's package. A
        // missing resource gives null.
        return getClass().getResourceAsStream("/" + file);
    }

    @Override
    public boolean exists(String file) throws IOException {
        return getClass().getResource("/" + file) != null;
    }
}
