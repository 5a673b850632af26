/*
 * Base class for objects a PersistentPool can write to disk. Calling changed notifies the listener
 * at once, unless a transaction is open; between beginTransaction and transactionEnded,
 * notifications are held back, and a successful end sends a single one. A PersistentException from
 * the listener is logged and ends the process with status 1.
 */
package tv.telvaza.servertools.serializer;

import java.io.Serializable;

import tv.telvaza.tools.logging.Logger;

public abstract class Changeable implements Serializable {

    private static final long serialVersionUID = 1053060008256237872L;
    /**
     * Transient, so it is null after deserialization until PersistentPool.add sets it again, which
     * it does only for onChange classes.
     */
    transient ChangeListener listener;
    private transient boolean inTransaction = false;

    public void beginTransaction() {
        synchronized (this) {
            inTransaction = true;
        }
    }

    /**
     * An unsuccessful end only clears the flag, so changes made during the transaction are written
     * only by a later notification or by the pool's close.
     */
    public void transactionEnded(boolean successful) {
        synchronized (this) {
            if (successful && listener != null) {
                try {
                    listener.objectChanged(this);
                } catch (PersistentException exp) {
                    Logger.e(exp, "Problem in serialization");
                    System.exit(1);
                }
            }
            inTransaction = false;
        }
    }

    public void changed() {
        synchronized (this) {
            if (!inTransaction && listener != null) {
                try {
                    listener.objectChanged(this);
                } catch (PersistentException exp) {
                    exp.printStackTrace();
                    Logger.e(exp, "Problem in serialization");
                    System.exit(1);
                }
            }
        }
    }
}
