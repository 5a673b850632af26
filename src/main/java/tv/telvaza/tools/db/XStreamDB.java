/*
 * Keeps objects as UTF-8 XStream XML files under a root directory. Each file's path comes from
 * String.format(template, args) resolved against root. read, write and delete each hold a Locker
 * lock named by the file's absolute path. This serializes access to one file among threads that
 * share this instance, while different files proceed in parallel. list and one split the formatted
 * template into a directory and a glob, and read each match under its own lock.
 */
package tv.telvaza.tools.db;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.telvaza.tools.data.FileTools;

public class XStreamDB {

    /**
     * Shared by all calls. processAnnotations in the constructor registers each class's XStream
     * aliases before the first read or write.
     */
    private final XStream xStreamer;
    private final String root;
    private final Locker locker = new Locker();

    public XStreamDB(String root, Class... classes) {
        xStreamer = new XStream();
        this.root = FileTools.getAsPath(root, true, true).toAbsolutePath().toString();
        for (Class c : classes)
            xStreamer.processAnnotations(c);
    }

    /**
     * Returns null without error when the file does not exist. The finally block releases the lock
     * on both the null path and the normal path.
     */
    private Object read(Path path) throws IOException {
        try {
            locker.lock(path.toAbsolutePath().toString());
            if (!Files.exists(path))
                return null;
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path.toFile()), "utf8");) {
                return xStreamer.fromXML(reader);
            }
        } finally {
            locker.release(path.toAbsolutePath().toString());
        }
    }

    /**
     * Creates missing parent directories and the file itself. FileOutputStream then truncates any
     * older content before the new XML is written.
     */
    private void write(Object obj, Path path) throws IOException {
        try {
            locker.lock(path.toAbsolutePath().toString());
            if (!Files.exists(path.getParent()))
                Files.createDirectories(path.getParent());
            if (!Files.exists(path))
                Files.createFile(path);
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), "utf8");) {
                xStreamer.toXML(obj, writer);
            }
        } finally {
            locker.release(path.toAbsolutePath().toString());
        }
    }

    /**
     * Files.delete throws NoSuchFileException when the file is absent. The lock is still released
     * in finally.
     */
    private void delete(Path path) throws IOException {
        try {
            locker.lock(path.toAbsolutePath().toString());
            Files.delete(path);
        } finally {
            locker.release(path.toAbsolutePath().toString());
        }
    }

    public void delete(String template, String... args) throws IOException {
        Path path = Paths.get(root, String.format(template, args));
        delete(path);
    }

    public void write(Object obj, String template, String... args) throws IOException {
        Path path = Paths.get(root, String.format(template, args));
        write(obj, path);
    }

    /**
     * clazz only fixes the return type. The object is whatever XStream decodes, and the unchecked
     * cast is not checked until the caller uses it.
     */
    public <T> T read(Class<T> clazz, String template, String... args) throws IOException {
        Path path = Paths.get(root, String.format(template, args));
        return (T) read(path);
    }

    public <T> List<T> list(Class<T> clazz, String template, String... args) throws IOException {
        Path path = Paths.get(root);
        template = String.format(template, args);
        int index = template.lastIndexOf(File.separator);
        if (index >= 0) {
            path = Paths.get(root, template.substring(0, index));
            template = template.substring(index + 1);
        }
        List<T> res = new ArrayList<>();
        // A missing directory, or a path that is a file, gives an empty list rather than an
        // exception.
        if (Files.exists(path) && Files.isDirectory(path))
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(path, template)) {
                for (Path p : directoryStream)
                    res.add((T) read(p));
            }
        return res;
    }

    /**
     * Returns null when nothing matches. The single match is read first; a second match then
     * causes an IOException.
     */
    public <T> T one(Class<T> clazz, String template, String... args) throws IOException {
        Path path = Paths.get(root);
        template = String.format(template, args);
        int index = template.lastIndexOf(File.separator);
        if (index >= 0) {
            path = Paths.get(root, template.substring(0, index));
            template = template.substring(index + 1);
        }
        T res = null;
        if (Files.exists(path) && Files.isDirectory(path))
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(path, template)) {
                Iterator<Path> iterator = directoryStream.iterator();
                if (iterator.hasNext()) {
                    Path p = iterator.next();
                    res = (T) read(p);
                }
                if (iterator.hasNext())
                    throw new IOException("Can not read unique element");
            }
        return res;
    }
}
