/*
 * Resolves resource names through the class loader that loaded this class; open gives null and
 * exists gives false for a missing name.
 */
package tv.telvaza.tools.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * a simple stream copier implementation suitable for most situations
 */
public class ClassLoaderStreamHandler implements StreamHandler{
    @Override
    public InputStream open(String file) {
        return getClass().getClassLoader().getResourceAsStream(file);
    }

    @Override
    public boolean exists(String file) throws IOException {
        return getClass().getClassLoader().getResource(file) != null;
    }
}
