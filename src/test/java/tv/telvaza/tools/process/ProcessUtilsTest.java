/*
 * Runs real shell commands through ProcessUtils. The tests check how arguments reach the process,
 * the choice of working folder, a program that cannot start, output handed to a listener from
 * another thread, waiting for completion, and draining of large stdout and stderr. Most tests are
 * skipped through Assume unless getOs reports unix. The last test sets the private static os field
 * by reflection to drive the non-unix path of runCommandAndSkipOutput, then restores it.
 */
package tv.telvaza.tools.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsRunWithAndWithoutArgumentsAndInAFolder() throws Exception {
        Assume.assumeTrue(ProcessUtils.getOs() == ProcessUtils.OS.unix);
        // no arguments: one bash line, so the pipe works
        assertEquals("b\n", ProcessUtils.runCommand("printf 'a\\nb\\n' | grep b"));
        // with arguments: no shell, each argument as given
        assertEquals("x y|$HOME\n", ProcessUtils.runCommand("printf", "%s|%s\\n", "x y", "$HOME"));
        // The canonical path is used so that the expected text matches the resolved folder that
        // pwd prints, even when the temporary folder lies behind a symbolic link.
        File folder = tmp.getRoot().getCanonicalFile();
        assertEquals(folder.getPath() + "\n", ProcessUtils.runCommandInAddress(folder.getPath(), "pwd"));
        // A program that cannot be started yields null instead of an exception.
        assertEquals(null, ProcessUtils.runCommand("/no/such/program", "x"));
    }

    @Test
    public void concurrentRunCallsTheListenerAndSkipOutputWaits() throws Exception {
        Assume.assumeTrue(ProcessUtils.getOs() == ProcessUtils.OS.unix);
        // One slot is enough because the listener gets the whole output in a single call; the poll
        // waits because the command runs on another thread.
        BlockingQueue<String> outputs = new ArrayBlockingQueue<>(1);
        ProcessUtils.runCommandConcurrently(outputs::add, "echo one; echo two");
        assertEquals("one\ntwo\n", outputs.poll(10, TimeUnit.SECONDS));

        File marker = new File(tmp.getRoot(), "done");
        // The marker must exist as soon as the call returns, so with these flags the call waits
        // for the command, including its 0.3-second sleep, to finish.
        ProcessUtils.runCommandAndSkipOutput(true, false, false, "t", "sleep 0.3; touch '" + marker + "'");
        assertTrue(marker.exists());
    }

    /**
     * Each seq writes about 1.3 MB, far more than a pipe buffer holds, so a stream left unread
     * would block the child; the timeout turns such a hang into a failure.
     */
    @Test(timeout = 20000)
    public void longOutputsDoNotFillThePipes() {
        Assume.assumeTrue(ProcessUtils.getOs() == ProcessUtils.OS.unix);
        ProcessUtils.runCommandAndSkipOutput(true, false, false, "t", "seq 200000; seq 200000 >&2");
        // The result holds stdout only: the flood on stderr is drained but not returned.
        assertEquals("ok\n", ProcessUtils.runCommand("seq 200000 >&2; echo ok"));
    }

    @Test
    public void skipOutputRunsOnOtherSystems() throws Exception {
        Field os = ProcessUtils.class.getDeclaredField("os");
        os.setAccessible(true);
        Object was = os.get(null);
        // Forcing mac makes the non-unix branch run on this machine; the test passes if no
        // exception escapes.
        os.set(null, ProcessUtils.OS.mac);
        try {
            ProcessUtils.runCommandAndSkipOutput(true, false, false, "t", "true");
        } finally {
            os.set(null, was);
        }
    }
}
