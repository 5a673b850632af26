/*
 * Root wrapper whose codes map holds top-level code nodes by key; Gson parses files into this type
 * and writes it back out.
 */
package tv.telvaza.tools.error;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "codes")
public class CodesJson {
    @Expose
    @XmlElement(name = "codes", required = true)
    public HashMap<String, CodeJson> codes = new HashMap<String, CodeJson>();
}
