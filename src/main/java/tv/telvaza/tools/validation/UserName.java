/*
 * A run-time Bean Validation constraint for methods and fields; the validator receives this
 * annotation and so sees min, max and nullable as set at each use.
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
 * Checked by UserNameValidator.
 */
@Documented
@Constraint(validatedBy = UserNameValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UserName {

  boolean nullable() default true;

  int min() default 5;

  int max() default 20;

  String message() default "{dataNoValid,userName}";

  // Required by Bean Validation on every constraint; empty puts the check in the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
