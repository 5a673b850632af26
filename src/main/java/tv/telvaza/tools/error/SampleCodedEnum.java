/*
 * Example CodedEnum whose single constant stores code 200 together with an explicit dictionary
 * key.
 */
package tv.telvaza.tools.error;

public enum SampleCodedEnum implements CodedEnum {
    success(200, "successful");

    private int code;

    private String dictionaryKey;

    SampleCodedEnum(int code, String dictionaryKey) {
        this.code = code;
        this.dictionaryKey = dictionaryKey;
    }

    public int getCode() {
        return code;
    }

    public String getDictionaryKey() {
        return dictionaryKey;
    }
}
