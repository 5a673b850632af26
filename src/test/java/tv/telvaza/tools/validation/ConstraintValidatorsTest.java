/*
 * Validates a bean whose fields carry this package's constraint annotations, using the default
 * Bean Validation provider. Every default value is valid, so whole-bean validation reports only
 * the fields a test breaks. validateValue checks single candidate values against one field's
 * constraints without touching the bean. The violation messages are the literal message keys,
 * which the first test relies on, and the last test pins down which fields let null and the empty
 * string through.
 */
package tv.telvaza.tools.validation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The nine constraint annotations through Bean Validation.
 */
public class ConstraintValidatorsTest {
    enum Color {RED, GREEN}

    /**
     * All defaults are valid; with hostName and extension set, WebAddress accepts a host name
     * followed by a path.
     */
    static class Person {
        @Address String address = "Tehran, Azadi 12";
        @Name String name = "Ali Rezaei";
        @UserName String userName = "majid_1";
        @EnumString(enumClass = Color.class) String color = "RED";
        @EnumStringArray(enumClass = Color.class) String[] colors = {"RED", "GREEN"};
        @HomePhone String home = "02112345678";
        @MobilePhone String mobile = "09121234567";
        @NationalNumber String national = "0012345678";
        @WebAddress String web = "192.168.1.10:8080";
        @WebAddress(hostName = true, extension = true) String site = "example.com/index";
        @Address(nullable = false) String requiredAddress = "Azadi";
        @NationalNumber(nullable = false) String requiredNational = "0012345678";
    }

    private static Validator validator;

    @BeforeClass
    public static void build() {
        validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Arrays are printed element by element so that a failing String[] case reads clearly; an
     * empty violation set means the value is valid.
     */
    private static void check(String field, Object value, boolean valid) {
        assertEquals(field + " " + (value instanceof String[] ? Arrays.toString((String[]) value) : value),
                valid, validator.validateValue(Person.class, field, value).isEmpty());
    }

    /**
     * A new char array holds n '\0' characters, and replace turns them into n letters a: repeat(3)
     * is "aaa".
     */
    private static String repeat(int n) {
        return new String(new char[n]).replace('\0', 'a');
    }

    @Test
    public void failingFieldsAreReportedWithTheirCodeNames() {
        Person person = new Person();
        assertEquals(0, validator.validate(person).size());
        person.mobile = "0912";
        person.userName = "Majid";
        Set<String> failed = new TreeSet<>();
        for (ConstraintViolation<Person> violation : validator.validate(person))
            failed.add(violation.getPropertyPath() + " " + violation.getMessage());
        // The TreeSet sorts by property path, which fixes the order, and each message is the raw
        // {dataNoValid,...} key rather than interpolated text.
        assertEquals("[mobile {dataNoValid,mobilePhone}, userName {dataNoValid,userName}]", failed.toString());
    }

    @Test
    public void validAndInvalidValues() {
        // Address 3-50 and Name 2-30 allow lengths up to 50 and 30
        check("address", repeat(50), true);
        // 51 characters is one past the Address limit.
        check("address", repeat(51), false);
        // Two Arabic commas in a row, a doubled space and a "!" are each rejected.
        check("address", "Tehran،، Azadi", false);
        check("address", "Tehran  Azadi", false);
        check("address", "Azadi!", false);
        check("name", repeat(30), true);
        check("name", repeat(31), false);
        // A digit or a leading space makes a name invalid.
        check("name", "Ali2", false);
        check("name", " Ali", false);
        // A user name must not start with a digit or end with an underscore; "maj" is too short
        // and the 21-letter value too long.
        check("userName", "maj", false);
        check("userName", "1majid", false);
        check("userName", "majid_", false);
        check("userName", "majidrezaeitehranbook", false);
        check("color", "PINK", false);
        check("colors", new String[]{"RED", "PINK"}, false);
        // A home number may not start with 09, like the mobile default, and 10 digits are too few.
        check("home", "09121234567", false);
        check("home", "0211234567", false);
        // Twelve digits are one too many for a mobile number.
        check("mobile", "091212345678", false);
        check("national", "001234567x", false);
        // A plain WebAddress needs an IP with a numeric port, so a host name, a path or a word as
        // the port each fail.
        check("web", "example.com", false);
        check("web", "10.0.0.1/index", false);
        check("web", "10.0.0.1:port", false);
        // Even with hostName allowed, the address may not start with a hyphen.
        check("site", "-example.com/index", false);
    }

    @Test
    public void nullAndEmptyPassOnlyWhenNullable() {
        // With the default nullable, these fields accept both null and the empty string.
        for (String field : new String[]{"address", "name", "userName", "color", "home", "mobile", "national"}) {
            check(field, null, true);
            check(field, "", true);
        }
        check("colors", null, true);
        check("colors", new String[0], true);
        check("web", null, true);
        // WebAddress lets null through but not the empty string.
        check("web", "", false);
        // With nullable = false, both empty and null are rejected.
        check("requiredAddress", "", false);
        check("requiredNational", "", false);
        check("requiredAddress", null, false);
        check("requiredNational", null, false);
    }
}
