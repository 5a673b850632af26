package tv.telvaza.tools.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * an interface which help StreamCopier class to know how copy files. implementations are
 * FileStreamHandler, ClassLoaderStreamHandler, JarStreamHandler and WarStreamHandler for files inside a war in web app projects
 */
public interface StreamHandler {
    /**
     * gives a stream of an asked resource (regardless of its file system, war, jar)
     * @param file asked resource path (without leading slash)
     * @return an inputstream of resource, or null if a resource based handler can not find it
     * @throws java.io.IOException if file can not be opened
     */
    public InputStream open(String file) throws IOException;

    /**
     * if file exists or not (regardless its source)
     * @param file asked resource path (without leading slash)
     * @return true if exists, false if not exists
     * @throws java.io.IOException if checking fails
     */
    public boolean exists(String file) throws IOException;
}
