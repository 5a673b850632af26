/*
 * Reads files from disk by joining a root prefix and the asked name as plain strings, so the root
 * needs its own trailing separator.
 */
package tv.telvaza.tools.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * a simple stream copier implementation suitable for most situations
 */
public class FileStreamHandler implements StreamHandler{
    String fileRoot;
    public FileStreamHandler(String fileRoot){
        this.fileRoot = fileRoot;
    }

    public InputStream open(String file) throws IOException {
        // Only open swaps slashes for the platform separator; exists uses the name as given.
        file = file.replace('/', File.separator.charAt(0));
        return new FileInputStream(fileRoot + file);
    }

    public boolean exists(String file) throws IOException {
        return new File(fileRoot + file).exists();
    }
}
