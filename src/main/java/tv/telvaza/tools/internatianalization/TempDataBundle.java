/*
 * Carries a looked-up string with the number of inputs its template consumed, letting
 * generateDictionaryXml advance its shared input index.
 */
package tv.telvaza.tools.internatianalization;

class TempDataBundle {

    private String string = null;
    private int consumedInputs = 0;

    TempDataBundle(String string, int consumedInputs) {
        this.string = string;
        this.consumedInputs = consumedInputs;
    }

    String getString() {
        return string;
    }

    void setString(String string) {
        this.string = string;
    }

    int getConsumedInputs() {
        return consumedInputs;
    }

    void setConsumedInputs(int consumedInputs) {
        this.consumedInputs = consumedInputs;
    }
}
