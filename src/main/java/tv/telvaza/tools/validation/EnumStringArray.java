/*
 * A run-time Bean Validation constraint for methods and fields, handled by
 * EnumStringArrayValidator; enumClass has no default and must be given at each use.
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
 * Each value must be the name of one of enumClass's constants.
 */
@Documented
@Constraint(validatedBy = EnumStringArrayValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumStringArray {

  boolean nullable() default true;

  Class<? extends Enum> enumClass();

  String message() default "{dataNoValid,enumStringArray}";

  // Required by Bean Validation on every constraint; left empty, the check runs in the Default
  // group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
