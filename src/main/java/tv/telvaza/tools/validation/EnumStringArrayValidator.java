/*
 * Passes a string array only if each element is the exact name of a constant of the annotation's
 * enum class.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class EnumStringArrayValidator implements ConstraintValidator<EnumStringArray, String[]> {

  private boolean nullable;
  private Class<? extends Enum> enumClass;

  @Override
  public void initialize(EnumStringArray annotation) {
    enumClass = annotation.enumClass();
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String[] toValidate, ConstraintValidatorContext ctx) {
    if (nullable) {
      if (toValidate == null || toValidate.length == 0) return true;
    }

    // A null array or element, or a name differing only in case, throws and gives false; an empty
    // array passes even without nullable.
    try {
      for (String value : toValidate) {
        Enum.valueOf(enumClass, value);
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
