/*
 * Turns a package name into a resource path, asks the context class loader for every location of
 * that path, and loads and initializes each class found under it. Jar locations are read through
 * their JarFile, listing every entry below the path. Other locations are decoded into a directory,
 * which findClasses walks recursively, extending the package name with each subfolder. All results
 * go into one list, so a class present in two locations appears twice.
 */
package tv.telvaza.servertools;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package and its subpackages on the class path, in class folders and in
 * jar files, through the thread's context class loader.
 */
public class PackageExplorer {

    public static Class[] getClasses(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        List<Class> classes = new ArrayList<>();
        Enumeration<URL> resources = classLoader.getResources(path);
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            if ("jar".equals(resource.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) resource.openConnection();
                // Keeps the jar file private to this connection, so the try below can close it.
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // The path + "/" prefix takes entries of the package and all its
                        // subpackages. Dropping ".class", which is 6 characters, and turning /
                        // into . gives the class name.
                        if (name.startsWith(path + "/") && name.endsWith(".class"))
                            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, classLoader));
                    }
                }
            } else {
                // A literal + is escaped first so that URLDecoder, which reads + as a space, keeps
                // it.
                findClasses(new File(URLDecoder.decode(resource.getFile().replace("+", "%2B"), StandardCharsets.UTF_8)), packageName, classLoader, classes);
            }
        }
        return classes.toArray(new Class[0]);
    }

    private static void findClasses(File directory, String packageName, ClassLoader classLoader, List<Class> classes) throws ClassNotFoundException {
        File[] files = directory.listFiles();
        // listFiles gives null when the path is not a readable directory; that location then adds
        // nothing.
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory())
                findClasses(file, packageName + "." + name, classLoader, classes);
            else if (name.endsWith(".class"))
                classes.add(Class.forName(packageName + "." + name.substring(0, name.length() - 6), true, classLoader));
        }
    }
}
