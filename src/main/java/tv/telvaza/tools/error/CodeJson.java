/*
 * A node of the code tree: name, desc and unique carry XML attribute mappings, locale maps a
 * language to its text, and details holds child nodes by key. processNames fills detailsByName, a
 * by-name view of details, for the whole subtree, and it must run before any lookup by name.
 */
package tv.telvaza.tools.error;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class CodeJson {

    @XmlAttribute(name = "name", required = false)
    public String name;

    @XmlAttribute(name = "desc", required = false)
    public String desc;

    @XmlAttribute(name = "duplicated", required = false)
    public boolean unique = false;

    @Expose
    @XmlElement(name = "locale", required = true)
    public HashMap<String, String> locale = new HashMap<String, String>();

    @XmlElement(name = "details", required = false)
    public HashMap<String, CodeJson> details;

    HashMap<String, CodeJson> detailsByName;

    void processNames() {
        if (details == null)
            return;
        detailsByName = new HashMap<String, CodeJson>();
        for (String key : details.keySet()) {
            CodeJson code = details.get(key);
            if (code.name != null) {
                // Unnamed children stay reachable only by key.
                detailsByName.put(code.name, code);
            }
            code.processNames();

        }
    }
}
