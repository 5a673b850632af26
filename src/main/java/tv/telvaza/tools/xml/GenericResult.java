/*
 * Holds a status code (200 unless changed) and a map of named values, serialized by JAXB under a
 * "result" root element. setCode and addValue return this, so calls can be chained.
 */
package tv.telvaza.tools.xml;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
public class GenericResult {

    private HashMap<String, Object> results = new HashMap<>();
    private int code = 200;

    public GenericResult() {
    }

    public GenericResult(String key, Object value) {
        results.put(key, value);
    }

    /**
     * Arguments alternate key, value: ("id", 5, "name", "x") gives two entries. An odd count
     * throws at the last key, and a non-String key throws ClassCastException.
     */
    public GenericResult(Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2)
            results.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }

    @XmlElement
    public int getCode() {
        return code;
    }

    public GenericResult setCode(int code) {
        this.code = code;
        return this;
    }

    @XmlElement
    public HashMap<String, Object> getResults() {
        return results;
    }

    public void setResults(HashMap<String, Object> results) {
        this.results = results;
    }

    public GenericResult addValue(String key, Object value) {
        results.put(key, value);
        return this;
    }
}
