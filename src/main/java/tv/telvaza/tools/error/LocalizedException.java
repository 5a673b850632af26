/*
 * Checked exception carrying a reason code, an already localized reason text, and an optional
 * reflector object attached after construction. SpringFieldValidator fills the code and text from
 * a CodeManager lookup by name, and the text is null when no entry exists for the language.
 */
package tv.telvaza.tools.error;

public class LocalizedException extends Exception {

    private String reasonCode;

    private String localizedReason;

    /**
     * Opaque object the caller passes to the validator; null unless setReflector is called.
     */
    private Object reflector;

    /**
     * Leaves localizedReason null, and the reflector stays null until it is set.
     */
    public LocalizedException(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public LocalizedException(String reasonCode, String localizedReason) {
        this.reasonCode = reasonCode;
        this.localizedReason = localizedReason;
    }

    public LocalizedException(String message, String reasonCode,
                              String localizedReason) {
        super(message);
        this.reasonCode = reasonCode;
        this.localizedReason = localizedReason;
    }

    public LocalizedException(String message, Throwable cause,
                              String reasonCode, String localizedReason) {
        super(message, cause);
        this.reasonCode = reasonCode;
        this.localizedReason = localizedReason;
    }

    public LocalizedException(Throwable cause, String reasonCode,
                              String localizedReason) {
        super(cause);
        this.reasonCode = reasonCode;
        this.localizedReason = localizedReason;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getLocalizedReason() {
        return localizedReason;
    }

    public Object getReflector() {
        return reflector;
    }

    public void setReflector(Object reflector) {
        this.reflector = reflector;
    }
}
