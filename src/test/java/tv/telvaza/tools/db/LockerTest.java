/*
 * Checks Locker's locking by key. A thread asking for a held key keeps waiting until that key is
 * released, even when the Locker was built with a timeout. run holds the key while its body runs
 * and releases it when the body throws.
 */
package tv.telvaza.tools.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class LockerTest {

    /** Starts a thread that takes the key, sets got and releases it. */
    private static Thread taker(Locker locker, String key, AtomicBoolean got) {
        Thread t = new Thread(() -> locker.run(key, () -> got.set(true)));
        t.start();
        return t;
    }

    @Test(timeout = 10000)
    public void aSecondThreadWaitsForAHeldKeyEvenPastTheTimeout() throws InterruptedException {
        // Both the default Locker and one built with a timeout of 50 are tried, and the 300 ms
        // join far exceeds that timeout, yet the taker must still wait.
        for (Locker locker : new Locker[]{new Locker(), new Locker(50)}) {
            locker.lock("k");
            // A second held key shows that releasing k alone is enough for the taker to proceed.
            locker.lock("other");
            AtomicBoolean got = new AtomicBoolean();
            Thread t = taker(locker, "k", got);
            t.join(300);
            assertFalse(got.get());
            locker.release("k");
            // This join has no limit, so the class-level 10 s test timeout is what ends the test
            // if the release is lost.
            t.join();
            assertTrue(got.get());
            locker.release("other");
        }
    }

    @Test(timeout = 10000)
    public void runHoldsTheKeyAndReleasesItOnAnError() throws InterruptedException {
        Locker locker = new Locker();
        AtomicBoolean got = new AtomicBoolean();
        try {
            locker.run("k", () -> {
                try {
                    // The taker asks for the same key from another thread, so it must stay blocked
                    // while the body of run executes.
                    taker(locker, "k", got).join(300);
                } catch (InterruptedException ignored) {
                }
                assertFalse(got.get());
                throw new IllegalStateException();
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        // Locking k again after the exception checks that run gave the key up.
        locker.lock("k");
        locker.release("k");
    }
}
