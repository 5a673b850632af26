/*
 * Contract for enums pairing a numeric code with a dictionary key.
 */
package tv.telvaza.tools.error;

public interface CodedEnum {
    public int getCode();

    public String getDictionaryKey();
}
