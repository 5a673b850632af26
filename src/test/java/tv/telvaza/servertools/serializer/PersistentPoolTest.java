/*
 * Tests PersistentPool in the working directory. Objects of persistent classes are written under
 * data/current either at once or at close, depending on the class, and close copies them to
 * data/backup and, unless serialize.properties says otherwise, to a data/history entry. A
 * crash.txt marker found at start makes the next pool load from the backup; a write that fails in
 * the shutdown hook is checked in a child JVM running main.
 */
package tv.telvaza.servertools.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tv.telvaza.servertools.serializer.test.PersistentExample;

/** The pool works under the working directory (target/test-run): data/, crash.txt, serialize.properties. */
public class PersistentPoolTest {

    private static final File DATA = new File("data"), CRASH = new File("crash.txt"), SETTINGS = new File("serialize.properties");
    private static final String EXAMPLE = PersistentExample.class.getCanonicalName();
    /**
     * Every pool made here, so clean can empty each one before its shutdown-time close.
     */
    private final List<PersistentPool> pools = new ArrayList<>();

    @Persistent
    public static class Note extends Changeable {
    }

    @Persistent
    public static class Unwritable extends Changeable {
        /**
         * A plain Object field cannot pass Java serialization, so writing this object fails.
         */
        Object field = new Object();
    }

    /** Run alone: the shutdown hook's close fails to write the object. */
    public static void main(String[] args) throws Exception {
        // The pool is never closed; main just returns and leaves the write to the hook.
        new PersistentPool(new Class[]{Unwritable.class}, false).add(new Unwritable());
    }

    @Before
    @After
    public void clean() {
        // each pool closes again at shutdown; with nothing registered and no history that writes nothing
        for (PersistentPool pool : pools) {
            pool.objectsToSerialize.clear();
            pool.history = false;
        }
        PersistentPool.deleteDirectory(DATA);
        CRASH.delete();
        SETTINGS.delete();
    }

    private PersistentPool pool() {
        PersistentPool pool = new PersistentPool(new Class[]{PersistentExample.class, Note.class}, false);
        pools.add(pool);
        return pool;
    }

    private static String[] files(String folder) {
        String[] names = new File(folder).list();
        // list returns null for a missing folder; that is treated as empty.
        return names == null ? new String[0] : names;
    }

    @Test
    public void keepsTheExampleAcrossStarts() throws Exception {
        PersistentPool pool = pool();
        // Registers the default when none is stored; otherwise the stored one comes back.
        PersistentExample example = pool.fetchUnique(PersistentExample.class, new PersistentExample());
        example.setName("Hello!");
        // onChange: written at once
        String[] current = files("data/current/" + EXAMPLE);
        assertEquals(1, current.length);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("data/current/" + EXAMPLE + "/" + current[0]))) {
            assertEquals("Hello!", ((PersistentExample) in.readObject()).getName());
        }
        pool.close();
        // Close leaves current as it was and puts the same file name in backup and in the one new
        // history entry.
        assertArrayEquals(current, files("data/current/" + EXAMPLE));
        assertArrayEquals(current, files("data/backup/" + EXAMPLE));
        String[] history = files("data/history");
        assertEquals(1, history.length);
        assertArrayEquals(current, files("data/history/" + history[0] + "/" + EXAMPLE));

        // A new pool reads the stored example instead of using the default passed in.
        PersistentExample again = pool().fetchUnique(PersistentExample.class, new PersistentExample());
        assertEquals("Hello!", again.getName());
    }

    @Test
    public void addsRemovesAndRefusesWhatItMust() throws Exception {
        PersistentPool pool = pool();
        assertTrue(pool.fetch(Note.class).isEmpty());
        assertTrue(pool.fetch(PersistentExample.class).isEmpty());
        // onStop: held until close; many written in one go keep a file each
        for (int i = 0; i < 50; i++)
            pool.add(new Note());
        // Fifty adds and still no file: Notes wait for close.
        assertEquals(0, files("data/current/" + Note.class.getCanonicalName()).length);
        Note unwritten = new Note();
        pool.add(unwritten);
        // Removed before close, so it is never written and the count below stays at 50.
        assertTrue(pool.remove(unwritten));
        PersistentExample example = new PersistentExample();
        pool.add(example);
        assertEquals(1, files("data/current/" + EXAMPLE).length);
        assertTrue(pool.remove(example));
        // Removing a written example deletes its file at once.
        assertEquals(0, files("data/current/" + EXAMPLE).length);
        pool.close();
        assertEquals(0, files("data/current/" + EXAMPLE).length);
        assertEquals(50, pool().fetch(Note.class).size());

        // Fifty Notes are stored, so asking for a unique one is refused.
        expect(PersistentExceptionType.fetchCalledMoreThanOne, () -> pool.fetchUnique(Note.class));
        // An unannotated Changeable and String are both refused as not persistent.
        expect(PersistentExceptionType.notPersistentObject, () -> pool.add(new Changeable() { }));
        expect(PersistentExceptionType.notPersistentObject, () -> pool.fetch(String.class));
    }

    @Test
    public void restoresFromBackupAfterACrash() throws Exception {
        PersistentPool pool = pool();
        PersistentExample example = pool.fetchUnique(PersistentExample.class, new PersistentExample());
        example.setName("one");
        pool.close();
        // This later change must not survive: the crash marker makes the next pool load the
        // backup, which holds one.
        example.setName("two");
        assertTrue(CRASH.createNewFile());

        PersistentPool next = pool();
        assertEquals("one", next.<PersistentExample>fetchUnique(PersistentExample.class).getName());
        next.close();
        assertFalse(CRASH.exists());
    }

    @Test
    public void followsTheHistorySettings() throws Exception {
        Files.write(SETTINGS.toPath(), "make.history=false\n".getBytes());
        PersistentPool pool = pool();
        assertNull(pool.fetchUnique(Note.class));
        pool.close();
        // make.history=false still keeps the backup but makes no history folder.
        assertTrue(new File("data/backup").isDirectory());
        assertFalse(new File("data/history").exists());

        Files.write(SETTINGS.toPath(), "one.history=true\n".getBytes());
        // A history entry is planted first; after close, one entry remains and it is the new one.
        assertTrue(new File("data/history/older").mkdirs());
        pool().close();
        String[] history = files("data/history");
        assertEquals(1, history.length);
        assertFalse("older".equals(history[0]));
    }

    @Test
    public void aWriteFailingAtShutdownEndsTheProcessAsACrash() throws Exception {
        // The same JVM and class path run main in a child process, with its output discarded.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                PersistentPoolTest.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            // Exit code 1 and a crash.txt left in the shared working directory mark the failed
            // write.
            assertEquals(1, process.exitValue());
            assertTrue(CRASH.exists());
        } finally {
            process.destroyForcibly();
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void expect(PersistentExceptionType type, Call call) throws Exception {
        try {
            call.run();
            // Reached only when no exception was thrown; other exception types pass straight out.
            fail("no " + type);
        } catch (PersistentException e) {
            assertEquals(type, e.getType());
        }
    }
}
