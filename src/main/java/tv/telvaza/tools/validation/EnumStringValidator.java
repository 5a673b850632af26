/*
 * Passes a string only if it exactly names a constant of the annotation's enum class; with
 * nullable set, null and empty pass.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class EnumStringValidator implements ConstraintValidator<EnumString, String> {

  private boolean nullable;
  private Class<? extends Enum> enumClass;

  @Override
  public void initialize(EnumString annotation) {
    enumClass = annotation.enumClass();
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    if (nullable) {
      if (toValidate == null || toValidate.length() == 0) return true;
    }

    // valueOf throws for null or an inexact name, case included, which gives false.
    try {
      Enum.valueOf(enumClass, toValidate);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
