/*
 * Tests Configurator against a config.properties in a temp folder. It covers keys under the app
 * prefix typed by suffix, ${name} and ${name,default} references, a listener fired when the stored
 * version differs from the given one, and saves that keep a healthy copy, a capped backup folder
 * and a lock file. Recovery from a stale lock and saves that wait while a lock is held are tested
 * too.
 */
package tv.telvaza.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfiguratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Path config(String... lines) throws Exception {
        Path path = tmp.getRoot().toPath().resolve("config.properties");
        Files.write(path, Arrays.asList(lines));
        return path;
    }

    private static long count(Path folder, String prefix) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(p -> p.getFileName().toString().startsWith(prefix)).count();
        }
    }

    @Test
    public void readsTypedKeysAndSavesWithBackupsAndHealthyCopy() throws Exception {
        // Covers each typed suffix, references with and without a default, an empty value and a
        // stray line outside the prefix.
        Path path = config("app.size.int=5", "app.ratio.double=1.5", "app.on.boolean=TRUE", "app.base=/srv",
                "app.dir=${base}/x", "app.other=${miss,def}_y", "app.empty=", "not a pair", "app.version=1");
        List<String> events = new ArrayList<>();
        Configurator c = new Configurator("app", "2", path, (cf, o, n) -> events.add(o + "->" + n));
        // Stored version 1 against given version 2 fires the listener once, during construction.
        assertEquals(Arrays.asList("1->2"), events);
        assertEquals(5, c.getInt("size", 0));
        assertEquals(1.5, c.getDouble("ratio", 0), 0);
        assertTrue(c.getBoolean("on", false));
        assertEquals("/srv/x", c.getString("dir"));
        // miss is unset, so its default def is used; the save below also writes app.miss=def.
        assertEquals("def_y", c.getString("other"));
        assertNull(c.getString("empty"));
        // A missing key returns the default, which is then saved as app.fresh.long=7.
        assertEquals(7L, c.getLong("fresh", 7L));

        c.setMaximumNumberOfBackups(2);
        for (int i = 0; i < 4; i++) {
            c.putInt("size", i);
            c.save();
            Thread.sleep(15);
        }
        List<String> saved = Files.readAllLines(path);
        // The save sorts the keys, drops the stray line, lowercases TRUE, and writes the last size
        // and the new version.
        assertEquals(Arrays.asList("app.base=/srv", "app.dir=${base}/x", "app.empty=", "app.fresh.long=7",
                "app.miss=def", "app.on.boolean=true", "app.other=${miss,def}_y", "app.ratio.double=1.5",
                "app.size.int=3", "app.version=2"), saved);
        assertEquals(saved, Files.readAllLines(path.resolveSibling("config.properties.healthy")));
        // Four saves with a limit of two leave two backups.
        assertEquals(2, count(path.resolveSibling("config.properties_backup"), "config.properties."));
        assertFalse(Files.exists(path.resolveSibling("config.properties.lock")));

        // the same version again fires nothing
        new Configurator("app", "2", path, (cf, o, n) -> fail());
    }

    @Test
    public void staleLockRestoresTheHealthyCopyAndBadNumbersThrow() throws Exception {
        Path path = config("app.size.int=9");
        new Configurator("app", "1", path, null).save();
        Files.write(path, Arrays.asList("app.size.int=half-writ"));
        Path lock = Files.createFile(path.resolveSibling("config.properties.lock"));
        // A lock five minutes old, over a half-written file, is taken as left by a save that never
        // finished.
        Files.setLastModifiedTime(lock, FileTime.fromMillis(System.currentTimeMillis() - 300000));

        // The constructor restores the healthy copy with size 9, removes the lock and keeps the
        // bad file as config.properties_corrupt_*.
        assertEquals(9, new Configurator("app", "1", path, null).getInt("size", 0));
        assertFalse(Files.exists(lock));
        assertEquals(1, count(tmp.getRoot().toPath(), "config.properties_corrupt_"));

        try {
            // A bad number throws during construction, so values are parsed when the file is read
            // in.
            new Configurator("app", "1", config("app.size.int=x"), null);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void saveWaitsWhileAnotherSaveHoldsTheLock() throws Exception {
        Configurator c = new Configurator("app", "1", config("app.a=1"), null);
        Path lock = Files.createFile(tmp.getRoot().toPath().resolve("config.properties.lock"));
        Thread save = new Thread(() -> {
            try {
                c.save();
            } catch (Exception ignored) {
            }
        });
        save.start();
        save.join(1500);
        // A fresh lock keeps save waiting past 1.5 s; once it is deleted, save finishes within 5
        // s.
        assertTrue(save.isAlive());
        Files.delete(lock);
        save.join(5000);
        assertFalse(save.isAlive());
    }
}
