package tv.telvaza.tools.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * this is class to encapsulate copying some inner files from different source to file system
 */
public class StreamCopier {
    /**
     * Holds the most recently constructed copier. It is null until init or the constructor runs.
     */
    private static StreamCopier instance;

    private StreamHandler handler;

    /**
     * only use this before using i() to init a singelton instance
     * @param handler a stream handler which know how to get resources
     */
    public StreamCopier(StreamHandler handler) {
        this.handler = handler;
        // Every construction replaces the shared instance, so a later new StreamCopier changes
        // what i() returns.
        instance = this;
    }

    public static void init(StreamHandler handler){
        new StreamCopier(handler);
    }

    /**
     * gets an singelton instance
     * WARNING: this instance only would be possible to reach if you already init method is called earlier
     * @return the singelton instance of StreamCopier which can be used to do actions
     */
    public static StreamCopier i() {
        return instance;
    }

    /**
     * copies a resource to destination. if destination file exists, it would be overwrite
     * @param fileName a path that exists in WAR, Jar or file system
     * @param destination a path or file path in file system
     * @return boolean true shows file copied, false shows the resource could not be opened
     * @throws IOException
     */
    public boolean forceCopy(String fileName, Path destination) throws IOException {
        try (InputStream stream = handler.open(fileName)) {
            // Only the resource-based handlers return null. The file and war handlers throw
            // instead. The stream is closed in any case, also when the copy fails.
            if (stream == null) return false;
            Files.copy(stream, destination, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }


    /**
     * copies a resource to destination. if destination file exists, it is ignored.
     * @param fileName a path that exists in WAR, Jar or file system
     * @param destination a path or file path in file system
     * @return boolean true shows file copied, false shows the file exists and did not copied
     * @throws IOException
     */
    public boolean copyIfNotExisted(String fileName, Path destination) throws IOException {
        // Only the last path segment names the target, e.g. "conf/app.xml" into /opt gives
        // /opt/app.xml. Here destination is a directory, while forceCopy takes a file path.
        String fileNameLastSection = fileName;
        if(fileNameLastSection.contains("/")){
            fileNameLastSection = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        // The check and the copy are separate steps, so a file created between them is
        // overwritten.
        if (Files.exists(destination.resolve(fileNameLastSection))) return false;
        // Also false when the resource cannot be opened.
        return forceCopy(fileName, destination.resolve(fileNameLastSection));
    }
}
