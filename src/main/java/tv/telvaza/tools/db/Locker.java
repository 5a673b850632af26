package tv.telvaza.tools.db;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * In-process locks keyed by string.
 */
public class Locker {

    final static Logger logger = Logger.getLogger(Locker.class);

    private final Set<String> keys = new HashSet<String>();
    private Integer timeout = null;

    public Locker() {
    }

    public Locker(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
    public void lock(String key) {
        if (key == null)
            return;
        logger.trace("Wait getting lock for:" + key + " ...");
        synchronized (keys) {
            while (keys.contains(key)) {
                try {
                    if (timeout == null)
                        keys.wait();
                    else
                        keys.wait(timeout);
                } catch (InterruptedException ignored) {
                }
            }
            keys.add(key);
        }
        logger.trace("Wait getting lock for:" + key + " finished");
    }
    /**
     * Release the lock held for the given key and wake up waiting threads.
     *
     * @param key lock key
     */
    public void release(String key) {
        synchronized (keys) {
            keys.remove(key);
            keys.notifyAll();
        }
        logger.trace("Release lock for:" + key);
    }

    /**
     * Runs the runnable while holding the lock for the given key.
     * @param key
     * @param runnable
     */
    public void run(String key, Runnable runnable) {
        try {
            lock(key);
            runnable.run();
        } finally {
            release(key);
        }
    }
}
