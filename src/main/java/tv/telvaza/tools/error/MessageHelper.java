/*
 * Spring bean that resolves texts in the current request's locale, falling back to English when no
 * servlet request is bound to the thread. message goes through the MessageSource. getStringByCode
 * and getStringByName look up a Code in CodeManager and pick the locale entry by language only, so
 * a fa_IR locale reads the fa entry. After injection the bean publishes itself for the static i().
 */
package tv.telvaza.tools.error;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Repository;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;

@Repository
public class MessageHelper {

    /**
     * Null until setInstance runs after injection; the last initialized bean wins.
     */
    private static MessageHelper i;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private LocaleResolver resolver;

    @Autowired(required = false)
    private CodeManager codeManager;

    public static MessageHelper i() {
        return i;
    }

    private static HttpServletRequest getCurrentHttpRequest() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) requestAttributes).getRequest();
        }
        return null;
    }

    @PostConstruct
    protected void setInstance() {
        i = this;
    }

    public String message(String code) {
        return message(code, null);
    }

    public String message(String code, Object[] objects) {
        return messageSource.getMessage(code, objects, getLocale());
    }

    public String getStringByCode(String code) {
        // Gives null when the node has no text for the language.
        return codeManager.getStringByCode(code).getLocale().get(getLocale().getLanguage());
    }

    public String getStringByName(String name) {
        return codeManager.getStringByName(name).getLocale().get(getLocale().getLanguage());
    }

    public Locale getLocale() {
        // A call outside a servlet request, for example from a background thread, gets English.
        HttpServletRequest request = getCurrentHttpRequest();
        Locale locale;
        if (request == null) {
            locale = Locale.ENGLISH;
        } else {
            locale = resolver.resolveLocale(request);
        }
        return locale;
    }
}
