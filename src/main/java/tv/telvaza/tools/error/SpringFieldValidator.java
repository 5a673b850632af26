/*
 * Runs the injected Spring Validator on an object and turns the first error into a
 * LocalizedException. The error is mapped to a code name and looked up with
 * CodeManager.getStringByName. It is thrown with the text for the chosen locale: the one passed
 * in, else the current request's resolved locale, else English. The overloads only pass null for
 * the omitted reflector or locale, and the throw helpers can be called directly with a known name.
 */
package tv.telvaza.tools.error;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;

@Service
public class SpringFieldValidator {

    @Autowired(required = false)
    Validator validator;

    @Autowired
    private LocaleResolver resolver;

    @Autowired(required = false)
    private CodeManager manager;

    private static HttpServletRequest getCurrentHttpRequest() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) requestAttributes).getRequest();
        }
        return null;
    }

    public void validate(Object data) throws LocalizedException {
        validate(data, null, null);
    }

    public void validate(Object data, Object reflector) throws LocalizedException {
        validate(data, reflector, null);
    }

    public void validate(Object data, Locale locale) throws LocalizedException {
        validate(data, null, locale);
    }

    public void validate(Object data, Object reflector, Locale locale) throws LocalizedException {
        // The object name data ends up in the message codes Spring generates; with the default
        // resolver, a field error on x has a first code of the form <constraint>.data.x.
        BindingResult bindingResult = new BeanPropertyBindingResult(data, "data");

        validator.validate(data, bindingResult);
        if (bindingResult.hasErrors()) {
            // Only the first error is reported, however many the validator recorded.
            ObjectError error = bindingResult.getAllErrors().get(0);
            // The default message is used as the name only when it starts with "dataNoValid." or
            // "tv.telvaza.". Otherwise the first message code Spring generated is used. Neither
            // contains a comma, so each is looked up as one top-level name.
            String reasonName = error.getDefaultMessage() != null &&
                    (error.getDefaultMessage().startsWith("dataNoValid.") || error.getDefaultMessage().startsWith("tv.telvaza.")) ?
                    error.getDefaultMessage() :
                    error.getCodes()[0];
            throwLocalizedException(reasonName, reflector, locale);
        }
    }

    public void throwLocalizedException(String reasonName) throws LocalizedException {
        throwLocalizedException(reasonName, null, null);
    }

    public void throwLocalizedException(String reasonName, Object reflector) throws LocalizedException {
        throwLocalizedException(reasonName, reflector, null);
    }

    public void throwLocalizedException(String reasonName, Locale locale) throws LocalizedException {
        throwLocalizedException(reasonName, null, locale);
    }

    /**
     * Always throws; it never returns normally.
     */
    public void throwLocalizedException(String reasonName, Object reflector, Locale locale) throws LocalizedException {
        HttpServletRequest request = getCurrentHttpRequest();
        if (locale == null) {
            if (request == null) {
                locale = Locale.ENGLISH;
            } else {
                locale = resolver.resolveLocale(request);
            }
        }
        // The name passes through headMaps first, so a bare child name of a unique node resolves
        // to its full path.
        Code code = manager.getStringByName(reasonName);
        // Only the language part of the locale picks the text; a language without an entry gives a
        // null localized reason.
        LocalizedException exception = new LocalizedException(code.getCode(), code.getLocale().get(locale.getLanguage()));
        exception.setReflector(reflector);
        throw exception;
    }
}
