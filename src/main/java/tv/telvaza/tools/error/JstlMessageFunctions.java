/*
 * Static methods that forward to the MessageHelper singleton, so code without injection can
 * resolve texts; MessageHelper.i() stays null until Spring initializes that bean.
 */
package tv.telvaza.tools.error;

public class JstlMessageFunctions {
    public static String message(String code) {
        return MessageHelper.i().message(code);
    }
    public static String message(String code, Object[] objects) {
        return MessageHelper.i().message(code, objects);
    }
    public static String errorByCode(String code) {
        return MessageHelper.i().getStringByCode(code);
    }
    public static String errorByName(String name) {
        return MessageHelper.i().getStringByName(name);
    }
}
