/*
 * Serves files from the unpacked web application folder: the constructor asks the servlet context
 * for that folder once, and open and exists resolve names against it.
 */
package tv.telvaza.tools.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

import tv.telvaza.tools.data.DataConverter;

/**
 * a simple stream copier implementation suitable for JAVA-EE
 */
public class WarStreamHandler implements StreamHandler {
    Path rootPath;

    /**
     * constructor of copier. takes root path of website on init
     *
     * @param context servlet context which is used for web apps
     */
    public WarStreamHandler(ServletContext context) {
        // Any exception from getRealPath is swallowed and leaves the location null.
        String servletLocation = null;
        try {
            servletLocation = context.getRealPath("/");
        } catch (Exception ex) {
        }
        this.rootPath = Paths.get(servletLocation);
    }

    @Override
    public InputStream open(String file) throws IOException {
        // A leading slash is dropped so resolve treats the name as relative; an absolute path
        // would replace the root.
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        // On Windows slashes become backslashes before resolving, so "css/a.css" becomes
        // "css\a.css".
        if(File.separator.equals("\\")){
            file = DataConverter.replacement(file, "/", "\\");
        }
        return new FileInputStream(rootPath.resolve(file).toFile());
    }

    @Override
    public boolean exists(String file) throws IOException {
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        if(File.separator.equals("\\")){
            file = DataConverter.replacement(file, "/", "\\");
        }
        return Files.exists(rootPath.resolve(file));
    }
}
