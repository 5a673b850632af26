package tv.telvaza.tools.error;

import java.util.HashMap;

/**
 * A resolved code: its full code path, its full name path, the description and the text per
 * language.
 */
public class Code {

    private String code;

    private String name;

    private String desc;

    private HashMap<String, String> locale;

    public Code(String code, String name, String desc, HashMap<String, String> locale) {
        this.code = code;
        this.name = name;
        this.desc = desc;
        this.locale = locale;
    }

    public String getCode() {
        return code;
    }

    public HashMap<String, String> getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "Code{code='" + code + "', name='" + name + "', desc='" + desc + "', locale=" + locale + "}";
    }
}
