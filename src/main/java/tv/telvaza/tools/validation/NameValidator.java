/*
 * Checks a name: its length must be within the clamped bounds, with no leading, trailing or
 * doubled whitespace, and only letters and plain spaces. With nullable set, null and empty pass;
 * otherwise null fails.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NameValidator implements ConstraintValidator<Name, String> {

  private int min;
  private int max;
  private boolean nullable;

  @Override
  public void initialize(Name annotation) {
    // Bounds work as in AddressValidator: the annotation's values, clamped at zero. E.g. min 2
    // and max 30 allow lengths 2 to 30.
    min = annotation.min();
    if (min < 0) min = 0;
    max = annotation.max();
    if (max < min) max = min;
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    if (nullable) {
      if (toValidate == null || toValidate.length() == 0) return true;
    }

    if (toValidate != null && toValidate.length() >= min && toValidate.length() <= max) {
      if (toValidate.trim().length() != toValidate.length()) return false;
      if (toValidate.replaceAll("\\s+", " ").length() != toValidate.length()) return false;

      for (int i = 0; i < toValidate.length(); i++) {
        char ch = toValidate.charAt(i);
        // Digits, punctuation and tabs fail here, so "Ann Lee" passes but "Ann-Lee" and "Ann2"
        // fail; isAlphabetic accepts letters of any script.
        if (Character.isAlphabetic(ch) || ch == ' ') continue;
        return false;
      }

      return true;
    }
    return false;
  }

}
