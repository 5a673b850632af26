/*
 * Example CodedEnum that derives its key from the constant name, so success gives
 * response.success.
 */
package tv.telvaza.tools.error;

public enum SampleCodedEnum2 implements CodedEnum {
    success(200);

    private int code;

    SampleCodedEnum2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getDictionaryKey() {
        return "response." + this.name();
    }
}
