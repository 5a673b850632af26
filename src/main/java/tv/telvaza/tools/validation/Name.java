/*
 * A run-time Bean Validation constraint for methods and fields; the validator receives this
 * annotation and so reads nullable, min and max as set at each use.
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
 * Checked by NameValidator.
 */
@Documented
@Constraint(validatedBy = NameValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Name {

  boolean nullable() default true;

  int min() default 2;

  int max() default 30;

  String message() default "{dataNoValid,name}";

  // Required by Bean Validation; empty means the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
