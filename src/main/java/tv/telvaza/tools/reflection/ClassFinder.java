package tv.telvaza.tools.reflection;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import tv.telvaza.servertools.PackageExplorer;

/**
 * The classes of a package and its subpackages, as a list; the scan is PackageExplorer's.
 */
public class ClassFinder {

    public static List<Class> getClasses(String packageName) throws IOException, ClassNotFoundException {
        return Arrays.asList(PackageExplorer.getClasses(packageName));
    }
}
