/*
 * Checked error raised by PersistentPool that carries a PersistentExceptionType alongside its
 * message and cause.
 */
package tv.telvaza.servertools.serializer;

public class PersistentException extends Exception {

    private static final long serialVersionUID = -3145877478967859027L;
    private PersistentExceptionType type;

    public PersistentException(String message, Throwable cause, PersistentExceptionType type) {
        super(message, cause);
        this.type = type;
    }

    /**
     * Picks the message from the type; generalFailure, and also a null type, get the general
     * fetching message.
     */
    public PersistentException(Throwable cause, PersistentExceptionType type) {
        super(type == PersistentExceptionType.notPersistentObject ? ("It's not persistent object! place @Persistent to object") :
                (type == PersistentExceptionType.fetchCalledMoreThanOne ? "Fetch must not call more than one time for each classes." :
                        (type == PersistentExceptionType.serializationFailure ? "Serialization error." :
                                "General failure in fetching.")), cause);
        this.type = type;
    }

    public PersistentExceptionType getType() {
        return type;
    }

    /**
     * The type can be replaced after construction, so getType returns the last value set, which
     * may no longer match the message.
     */
    public void setType(PersistentExceptionType type) {
        this.type = type;
    }
}
