/*
 * Exercises CommandProcessor and PackageExplorer. Commands are matched by their start pattern
 * ignoring case, read as spaced words or as name=value lines, checked against required and
 * optional properties, and answered with the receiver's own replies. Receivers come from a class
 * list, or from a package scanned in the class folder, in a copied folder, or inside a jar built
 * on the fly; a helper swaps the context class loader so the scan sees only the chosen location.
 */
package tv.telvaza.servertools.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import tv.telvaza.servertools.PackageExplorer;
import tv.telvaza.servertools.commands.test.ProcessorTest;
import tv.telvaza.servertools.commands.test.ProcessorTest2;
import tv.telvaza.servertools.commands.test.TestReceiver;
import tv.telvaza.servertools.commands.test.TestReceiver2;

public class CommandProcessorTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final String TEST_PACKAGE = TestReceiver.class.getPackage().getName();

    /**
     * The three replies are distinct strings so each test can tell which rule refused the input:
     * unknown command, missing property, or blank value.
     */
    @Receiver(noSuchCommand = "eh?", putAllProperties = "all!", obeyThePattern = "obey!")
    public static class Named {
        @Command(startPattern = "Register", properties = {"username", "password"}, optionalProperties = "age")
        public String register(InetAddress sender, Properties p) {
            return p.getProperty("username") + " " + p.getProperty("password") + " " + p.getProperty("age");
        }

        @Command(startPattern = "run", optionalProperties = "x")
        public String run(InetAddress sender, Properties p) {
            // param0 is the rest of the line after the pattern and param1 the first object passed
            // in; the sender is null when called through answerInputsAsObject.
            return sender + "|" + p.get("param0") + "|" + p.get("param1");
        }
    }

    @Test
    public void answersTheExampleReceiverFromAClassList() throws Exception {
        new ProcessorTest().testCommands();
        CommandProcessor processor = new CommandProcessor(new Class[]{TestReceiver.class});
        // void command, then its processor (InetAddress) method
        assertEquals("Registered: 127.0.0.1", processor.answer(LOOPBACK, "Registration"));
        // returning command whose result goes to withName; the longest matching pattern wins
        assertEquals("Registered with name: 127.0.0.1 long = 12", processor.answer(LOOPBACK, "REGISTRATION BY NAME"));
        // sequential properties split on spaces
        assertEquals("Registered: bob", processor.answer(LOOPBACK, "Register bob secret"));
        // Register alone, with no words after it, takes the no-name branch.
        assertEquals("Registered with no name", processor.answer(LOOPBACK, "Register"));
        // Text matching no pattern gets No such command;.
        assertEquals("No such command;", processor.answer(LOOPBACK, "What?"));
    }

    @Test
    public void scansAPackageFromAClassFolder() throws Exception {
        new ProcessorTest2().testCommands();
        // Exactly the four classes of the test package are found in the class folder.
        assertEquals(names(ProcessorTest.class, ProcessorTest2.class, TestReceiver.class, TestReceiver2.class),
                names(PackageExplorer.getClasses(TEST_PACKAGE)));
        CommandProcessor processor = new CommandProcessor(TestReceiver.class.getPackage());
        assertEquals("Registered: bob", processor.answer(LOOPBACK, "Register bob"));
    }

    @Test
    public void scansAPackageFromInsideAJarAndFromAnyFolder() throws Exception {
        Path dir = Files.createTempDirectory("scan");
        // The folder name holds + and a space, so the scan must decode its URL back to the true
        // path.
        Path jar = dir.resolve("commands.jar"), folder = dir.resolve("a+b c");
        Path classes = Paths.get(TestReceiver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String pkg = Command.class.getPackage().getName().replace('.', '/');
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             Stream<Path> files = Files.walk(classes.resolve(pkg))) {
            // Directory entries for every level down to the test package go in before the class
            // files.
            for (String d : new String[]{"tv/", "tv/telvaza/", "tv/telvaza/servertools/", pkg + "/", pkg + "/test/"})
                out.putNextEntry(new JarEntry(d));
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Jar entry names need /, while relativize gives \ on Windows.
                String name = classes.relativize(f).toString().replace('\\', '/');
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(f));
                // The same class files also go under the odd-named folder, for the file-protocol
                // scan.
                Files.createDirectories(folder.resolve(name).getParent());
                Files.copy(f, folder.resolve(name));
            }
        }
        Set<String> expected = names(ProcessorTest.class, ProcessorTest2.class, TestReceiver.class, TestReceiver2.class);
        try {
            URL jarUrl = jar.toUri().toURL();
            // The same four classes must come back whether the package is read from the folder or
            // from the jar.
            assertEquals(expected, names(through(folder.toUri().toURL(), "file", () -> PackageExplorer.getClasses(TEST_PACKAGE))));
            assertEquals(expected, names(through(jarUrl, "jar", () -> PackageExplorer.getClasses(TEST_PACKAGE))));
            // subpackages are included
            assertTrue(names(through(jarUrl, "jar", () -> PackageExplorer.getClasses(Command.class.getPackage().getName())))
                    .containsAll(names(CommandProcessor.class, Receiver.class, TestReceiver.class)));
            // A processor built from the package finds and runs TestReceiver's commands out of the
            // jar too.
            assertEquals("Registered: 127.0.0.1", through(jarUrl, "jar",
                    () -> new CommandProcessor(TestReceiver.class.getPackage()).answer(LOOPBACK, "Registration")));
        } finally {
            FileUtils.deleteDirectory(dir.toFile());
        }
    }

    private interface Scan<T> {
        T run() throws Exception;
    }

    /** Runs the scan with a context class loader whose resources come from the url alone; classes load through the parent. */
    private static <T> T through(URL url, String protocol, Scan<T> scan) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{url}, before) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // Only this loader's own URL is searched for resources, so the parent's, such as
                // the build output, are left out, while classes still load through the parent.
                return findResources(name);
            }
        }) {
            thread.setContextClassLoader(loader);
            // Confirms the package resource really comes from the given location before the scan
            // runs.
            assertEquals(protocol, loader.getResources(TEST_PACKAGE.replace('.', '/')).nextElement().getProtocol());
            return scan.run();
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    @Test
    public void namedPropertiesAndTheReceiversReplies() throws Exception {
        CommandProcessor processor = new CommandProcessor(new Class[]{Named.class});
        // Named properties follow the pattern line as name=value pairs; the optional age is passed
        // on when present.
        assertEquals("u p 3", processor.answer(LOOPBACK, "Register\nusername=u\npassword=p\nage=3"));
        // The pattern matches ignoring case, pairs may come in any order, a line without = is
        // ignored and a missing optional property reads null.
        assertEquals("u p null", processor.answer(LOOPBACK, "register\npassword=p\nusername=u\nnoise"));
        // A missing required property, password here, gives the putAllProperties reply.
        assertEquals("all!", processor.answer(LOOPBACK, "Register\nusername=u\nage=3"));
        // An empty or space-only required value gives the obeyThePattern reply.
        assertEquals("obey!", processor.answer(LOOPBACK, "Register\nusername=\npassword=p"));
        assertEquals("obey!", processor.answer(LOOPBACK, "Register\nusername=u\npassword= "));
        assertEquals("eh?", processor.answer(LOOPBACK, "Unregister"));
    }

    @Test
    public void answersInputsAsObject() throws Exception {
        CommandProcessor processor = new CommandProcessor(new Class[]{Named.class});
        List<Object> params = Collections.singletonList(5);
        assertEquals("null| x|5", processor.answerInputsAsObject("run x", params));
        // Only the leading pattern is cut, ignoring case; the later run stays in param0 along with
        // its leading space.
        assertEquals("null| run it|5", processor.answerInputsAsObject("RUN run it", params));
        assertEquals("eh?", processor.answerInputsAsObject("walk", params));
    }

    @Test(expected = ClassNotFoundException.class)
    public void refusesClassesWithoutAReceiver() throws Exception {
        new CommandProcessor(new Class[]{TestReceiver2.class});
    }

    private static Set<String> names(Class... classes) {
        // Sets make the comparisons ignore order.
        return Arrays.stream(classes).map(Class::getName).collect(Collectors.toCollection(HashSet::new));
    }
}
