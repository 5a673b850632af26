/*
 * A run-time Bean Validation constraint for methods and fields; enumClass has no default, so every
 * use must name the enum.
 */
package tv.telvaza.tools.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value must be the name of one of enumClass's constants.
 */
@Documented
@Constraint(validatedBy = EnumStringValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumString {

  boolean nullable() default true;

  Class<? extends Enum> enumClass();

  // The braces make Bean Validation resolve the message as a key rather than print it as written.
  String message() default "{dataNoValid,enumString}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
