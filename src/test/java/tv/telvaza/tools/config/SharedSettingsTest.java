/*
 * Checks that the shared settings singleton is filled from a properties file in the user's home
 * folder, that defaults missing from the file are written back, and that a private postFill hook
 * is invoked. Each test points user.home at a JUnit temporary folder and restores it in finally.
 * The first test also swaps the static SharedSettings.helper and puts the original back, so other
 * tests see the usual helper.
 */
package tv.telvaza.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tv.telvaza.tools.logging.LogLevel;

public class SharedSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fillsFromTheHomeConfigRunsPostFillAndSavesBack() throws Exception {
        // Both pieces of global state are saved here so the finally block can restore them;
        // otherwise later tests would read settings from the temporary folder.
        String home = System.getProperty("user.home");
        ConfigHelper<SharedSettings> helper = SharedSettings.helper;
        try {
            System.setProperty("user.home", tmp.getRoot().getPath());
            // The new helper uses prefix shared and version 1. Its keys take the form
            // prefix.SimpleClassName.field, and the version line comes last, as the asserted lines
            // show.
            SharedSettings.helper = new ConfigHelper<>(SharedSettings.class, "shared", "1");
            Path file = tmp.newFolder(".iptv").toPath().resolve("config.properties");
            // Only loglevel is given, so pageSize has to come from the class default of 10.
            Files.write(file, Arrays.asList("shared.SharedSettings.loglevel=urgent"));

            SharedSettings settings = SharedSettings.i();
            assertEquals(LogLevel.urgent, settings.getLevel());
            assertEquals(10, settings.getPageSize());
            // the missing default is written out
            assertEquals(Arrays.asList("shared.SharedSettings.loglevel=urgent",
                    "shared.SharedSettings.pageSize.int=10", "shared.version=1"), Files.readAllLines(file));

            // The file is overwritten with a different pageSize to show that save writes the
            // in-memory values, not the file's: afterwards the file holds 10 again, along with the
            // loglevel line.
            Files.write(file, Arrays.asList("shared.SharedSettings.pageSize.int=25"));
            SharedSettings.helper.save();
            assertEquals(Arrays.asList("shared.SharedSettings.loglevel=urgent",
                    "shared.SharedSettings.pageSize.int=10", "shared.version=1"), Files.readAllLines(file));
        } finally {
            SharedSettings.helper = helper;
            System.setProperty("user.home", home);
        }
    }

    /**
     * This target has a private postFill, so the test shows that the helper reaches hook methods
     * that are not public.
     */
    public static class PrivatePostFill {
        boolean filled;

        private void postFill() {
            filled = true;
        }
    }

    @Test
    public void privatePostFillIsCalled() throws Exception {
        String home = System.getProperty("user.home");
        try {
            System.setProperty("user.home", tmp.getRoot().getPath());
            // With no config file present, instance() still builds the object and calls postFill,
            // so filled is true.
            assertTrue(new ConfigHelper<PrivatePostFill>(PrivatePostFill.class, "p", "1").instance().filled);
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
