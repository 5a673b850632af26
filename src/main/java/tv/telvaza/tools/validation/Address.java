/*
 * A Bean Validation constraint for methods and fields, kept at run time so that the validator can
 * read its settings.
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
 * Checked by AddressValidator: letters, digits, single spaces and commas.
 */
@Documented
@Constraint(validatedBy = AddressValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Address {

  boolean nullable() default true;

  int min() default 3;

  int max() default 50;

  String message() default "{dataNoValid,address}";

  // groups and payload are members Bean Validation requires of every constraint; an empty groups
  // puts it in the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
