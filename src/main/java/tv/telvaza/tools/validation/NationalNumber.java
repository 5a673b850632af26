/*
 * A run-time Bean Validation constraint for methods and fields, checked by
 * NationalNumberValidator; all of its members have defaults.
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
 * Checked by NationalNumberValidator.
 */
@Documented
@Constraint(validatedBy = NationalNumberValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NationalNumber {

  boolean nullable() default true;

  // The braces mark the message as a key that Bean Validation resolves through interpolation.
  String message() default "{dataNoValid,nationalNumber}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
