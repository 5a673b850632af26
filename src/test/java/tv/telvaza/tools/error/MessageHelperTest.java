/*
 * Starts one Spring application context, shared by every test in the class, that holds a static
 * message source, an Accept-Language locale resolver, a bean validator, a CodeManager loaded from
 * two code files, and the MessageHelper, SpringFieldValidator and LocaleUtils beans. The static
 * entry points, MessageHelper.i() and the JstlMessageFunctions methods, are called without being
 * handed the context, yet they reach these beans once it has started. Each test chooses a locale
 * by binding a mock request through RequestContextHolder. That binding is removed after every
 * test, so the next one starts with no request, which the first test reads as English. The last
 * test loads the tag library descriptor as a JSP container would and calls its functions through
 * EL.
 */
package tv.telvaza.tools.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.el.ELProcessor;
import javax.servlet.jsp.tagext.FunctionInfo;
import javax.validation.constraints.NotNull;

import org.apache.tomcat.util.descriptor.tld.TaglibXml;
import org.apache.tomcat.util.descriptor.tld.TldParser;
import org.apache.tomcat.util.descriptor.tld.TldResourcePath;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

import tv.telvaza.tools.localization.LocaleUtils;

/**
 * MessageHelper, JstlMessageFunctions (and their tag library descriptor), SpringFieldValidator and
 * LocaleUtils in one Spring context.
 */
public class MessageHelperTest {
    /**
     * The Persian locale, used in every test as the non-default request locale.
     */
    static final Locale FA = new Locale("fa");

    @Configuration
    static class Config {
        @Bean
        public StaticMessageSource messageSource() {
            // {0} in these messages is filled from the argument array by MessageFormat.
            StaticMessageSource source = new StaticMessageSource();
            source.addMessage("hello", Locale.ENGLISH, "Hello {0}");
            source.addMessage("hello", FA, "سلام {0}");
            // The commons.* keys feed LocaleUtils: the digits 0 to 9, the three duration units, a
            // plural suffix and the joining word; the keys and fa arrays line up index by index.
            String[] keys = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
                    "hour", "minute", "second", "plural", "and"};
            String[] fa = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "ساعت", "دقیقه", "ثانیه", "", "و"};
            for (int i = 0; i < keys.length; i++) {
                // In English, the first ten keys map to their own digit "0" to "9" and the rest to
                // the key name, except plural, which becomes "s"; so commons.hour is "hour" and
                // "minute" plus "s" gives "minutes". The Persian plural is empty, so Persian units
                // never take a suffix.
                source.addMessage("commons." + keys[i], Locale.ENGLISH, i < 10 ? "" + i : keys[i].replace("plural", "s"));
                source.addMessage("commons." + keys[i], FA, fa[i]);
            }
            return source;
        }

        @Bean
        public LocaleResolver localeResolver() {
            return new AcceptHeaderLocaleResolver();
        }

        @Bean
        public LocalValidatorFactoryBean validator() {
            return new LocalValidatorFactoryBean();
        }

        @Bean
        public CodeManager codeManager() throws IOException {
            return new CodeManager("shared_codes.json", CodeManagerTest.MORE);
        }

        @Bean
        public MessageHelper messageHelper() {
            return new MessageHelper();
        }

        @Bean
        public SpringFieldValidator springFieldValidator() {
            return new SpringFieldValidator();
        }

        @Bean
        public LocaleUtils localeUtils() {
            return new LocaleUtils();
        }
    }

    static class Form {
        /**
         * The message attribute holds a code name rather than text; the validator resolves it to
         * code 410, as validateThrowsTheCodeItsMessageNames checks.
         */
        @NotNull(message = "tv.telvaza.titleMissing")
        String title;
    }

    /**
     * Static so that one context serves every test; it is built once in start and closed in stop.
     */
    private static AnnotationConfigApplicationContext context;

    @BeforeClass
    public static void start() {
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @After
    public void leaveRequest() {
        // Clears the request that inRequest bound, so a locale cannot leak into the next test.
        RequestContextHolder.resetRequestAttributes();
    }

    private static void inRequest(Locale locale) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Makes the locale the request's preferred one, so request.getLocale() returns it, and
        // that is what AcceptHeaderLocaleResolver reads.
        request.addPreferredLocale(locale);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @Test
    public void messagesAndCodesInTheRequestsLocale() {
        // no request: English
        assertEquals("Hello Ali", MessageHelper.i().message("hello", new Object[]{"Ali"}));
        // errorByName returns the code's text in the current locale, which here is English because
        // no request is bound.
        assertEquals("Data is not valid", JstlMessageFunctions.errorByName("dataNoValid"));
        inRequest(FA);
        assertEquals("سلام علی", JstlMessageFunctions.message("hello", new Object[]{"علی"}));
        assertEquals("لغو شد", JstlMessageFunctions.errorByCode("202,3"));
        assertEquals("این شناسه وجود ندارد", JstlMessageFunctions.errorByName("noSuchId"));
    }

    @Test
    public void validateThrowsTheCodeItsMessageNames() throws Exception {
        SpringFieldValidator validator = context.getBean(SpringFieldValidator.class);
        Form form = new Form();
        inRequest(FA);
        try {
            // A null title breaks @NotNull, so the validator throws a LocalizedException that
            // carries code 410 and its Persian text in the request's locale.
            validator.validate(form);
            fail();
        } catch (LocalizedException e) {
            assertEquals("410", e.getReasonCode());
            assertEquals("عنوان لازم است", e.getLocalizedReason());
        }
        // a locale given wins over the request's; the reflector is handed on
        try {
            validator.validate(form, "reflector", Locale.ENGLISH);
            fail();
        } catch (LocalizedException e) {
            assertEquals("A title is needed", e.getLocalizedReason());
            assertEquals("reflector", e.getReflector());
        }
        form.title = "a title";
        // With the title set, validation passes and nothing is thrown.
        validator.validate(form);
    }

    @Test
    public void localeUtilsSpellsDigitsAndDurations() {
        LocaleUtils utils = context.getBean(LocaleUtils.class);
        // 3,930,000 ms is 1 hour, 5 minutes and 30 seconds; with false the seconds are left out
        // and with true they are kept, and singular units take no suffix.
        long oneHourFiveMinutes = (3600 + 5 * 60 + 30) * 1000L;
        assertEquals("1 hour and 5 minutes", utils.localizeDuration(oneHourFiveMinutes, false));
        assertEquals("1 hour and 5 minutes and 30 seconds", utils.localizeDuration("en", oneHourFiveMinutes, true));
        // With no hour part, the seconds still appear even though false is passed.
        assertEquals("1 minute and 1 second", utils.localizeDuration("en", 61000L, false));
        inRequest(FA);
        assertEquals("۱۲:۰۵", utils.localizeNumbers("12:05"));
        // 7,200,000 ms is exactly 2 hours; the zero minutes are still spelled out, the digits come
        // out in Persian, and the unit takes the empty Persian plural.
        assertEquals("۲ ساعت و ۰ دقیقه", utils.localizeDuration(7200000L, false));
    }

    @Test
    public void tagLibraryDescriptorMapsTheStaticFunctions() throws Exception {
        // parsed as Jasper reads a jar's META-INF/*.tld, then used as a page's EL would
        TaglibXml tld = new TldParser(true, false, true)
                .parse(new TldResourcePath(getClass().getResource("/META-INF/messages.tld"), null));
        // The descriptor declares four functions; each is mapped, under the library's short name
        // (m in the expressions below), to the static Java method its signature names.
        assertEquals(4, tld.getFunctions().size());
        ELProcessor el = new ELProcessor();
        for (FunctionInfo function : tld.getFunctions())
            el.getELManager().mapFunction(tld.getShortName(), function.getName(), staticMethod(function));
        el.defineBean("names", new Object[]{"علی"});
        inRequest(FA);
        // Called without arguments, message leaves the {0} placeholder unfilled.
        assertEquals("سلام {0}", el.eval("m:message('hello')"));
        assertEquals("سلام علی", el.eval("m:messageWithArguments('hello', names)"));
        assertEquals("لغو شد", el.eval("m:errorByCode('202,3')"));
        assertEquals("این شناسه وجود ندارد", el.eval("m:errorByName('noSuchId')"));
    }

    /**
     * Reads a signature such as "java.lang.String message(java.lang.String, java.lang.Object[])".
     */
    private static Method staticMethod(FunctionInfo function) throws Exception {
        String signature = function.getFunctionSignature();
        int open = signature.indexOf('(');
        // head[0] is the return type name and head[1] the method name, for example
        // "java.lang.String" and "message".
        String[] head = signature.substring(0, open).trim().split("\\s+");
        List<Class<?>> types = new ArrayList<>();
        // The parameter types are the text between the parentheses, split on commas; an empty list
        // yields a single empty string, which is skipped below.
        for (String type : signature.substring(open + 1, signature.indexOf(')')).split(",")) {
            type = type.trim();
            if (!type.isEmpty())
                types.add(type.endsWith("[]") ? Class.forName("[L" + type.replace("[]", "") + ";") : Class.forName(type));
        }
        Method method = Class.forName(function.getFunctionClass()).getMethod(head[1], types.toArray(new Class<?>[0]));
        // EL maps only static methods, and the return type in the descriptor has to match the Java
        // method's return type.
        assertTrue(Modifier.isStatic(method.getModifiers()));
        assertEquals(head[0], method.getReturnType().getName());
        return method;
    }
}
