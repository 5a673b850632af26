/*
 * Points the VersionInformation singleton at a build.properties file in a plain folder, under a
 * servlet context's WEB-INF, or in the working folder, and checks the values it reads. The private
 * static fields instance and root are saved, cleared and restored by reflection around each test.
 * As a result, every test builds a fresh instance from its own location and then puts back the
 * earlier state. The helper writes a fixed set of keys plus one extra text, which may add further
 * lines.
 */
package tv.telvaza.tools.versioning;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class VersionInformationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Reflective handles to the private static instance and root; saved keeps their values from
     * before the test.
     */
    private Field instance;
    private Field root;
    private Object[] saved;

    @Before
    public void setUp() throws Exception {
        instance = VersionInformation.class.getDeclaredField("instance");
        root = VersionInformation.class.getDeclaredField("root");
        instance.setAccessible(true);
        root.setAccessible(true);
        saved = new Object[]{instance.get(null), root.get(null)};
        // With instance cleared, i() reads the file anew from the location the test defines.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        instance.set(null, saved[0]);
        root.set(null, saved[1]);
    }

    /**
     * mkdirs creates a folder such as a WEB-INF that does not exist yet; more may contain \n to
     * add several keys, and an empty more adds a blank line.
     */
    private static void write(File folder, String more) throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, "build.properties").toPath(), Arrays.asList("author=Majid", "server.name=Tools",
                "release.version=1.2", "release.year=1403", "release.month=1", "release.day=9", more));
    }

    @Test
    public void readsBuildPropertiesFromAFolder() throws Exception {
        // Each * in release.changes starts a new line, so "*first fix*second fix" reads back as
        // "\n*first fix\n*second fix".
        write(tmp.getRoot(), "release.changes=*first fix*second fix\nrelease.sequenceNumber=4");
        VersionInformation.defineFileLocation(tmp.getRoot().getPath());
        VersionInformation v = VersionInformation.i();
        assertEquals("Majid Tools 1.2 4 1403/1/9", v.getAuthor() + " " + v.getServerName() + " " + v.getReleaseVersion()
                + " " + v.getReleaseVersionSequenceNumber() + " " + v.getReleaseYear() + "/" + v.getReleaseMonth() + "/"
                + v.getReleaseDay());
        assertEquals("\n*first fix\n*second fix", v.getReleaseChanges());
    }

    @Test
    public void readsFromTheWebAppsWebInf() throws Exception {
        write(new File(tmp.getRoot(), "WEB-INF"), "");
        VersionInformation.defineFileLocation(new MockServletContext("file:" + tmp.getRoot().getPath()));
        VersionInformation v = VersionInformation.i();
        assertEquals(1403, v.getReleaseYear());
        // Missing keys give 0 for the sequence number and null for the changes.
        assertEquals(0, v.getReleaseVersionSequenceNumber());
        assertEquals(null, v.getReleaseChanges());
    }

    @Test
    public void withoutARealPathReadsTheWorkingFolder() throws Exception {
        File folder = new File(System.getProperty("user.dir"));
        write(folder, "");
        try {
            // A null from getRealPath makes VersionInformation fall back to the folder in
            // user.dir.
            VersionInformation.defineFileLocation(new MockServletContext() {
                public String getRealPath(String path) {
                    return null;
                }
            });
            assertEquals(1403, VersionInformation.i().getReleaseYear());
        } finally {
            // The file sits in the working folder, outside the temporary folder, so it is deleted
            // here.
            new File(folder, "build.properties").delete();
        }
    }
}
