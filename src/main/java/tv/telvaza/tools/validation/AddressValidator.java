/*
 * Bean Validation check for address text. A value passes if its length is within the clamped
 * bounds, it has no leading, trailing or repeated whitespace, it has no repeated Arabic or Latin
 * commas, and it holds only letters, digits, spaces and those commas. With nullable set, null and
 * empty pass.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AddressValidator implements ConstraintValidator<Address, String> {

  private int min;
  private int max;
  private boolean nullable;

  @Override
  public void initialize(Address annotation) {
    // Both bounds are the annotation's values, clamped so 0 <= min <= max. E.g. min 3 and max 50
    // allow lengths 3 to 50.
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
      // Only runs of two or more whitespace characters shorten the string, so "a  b" fails here; a
      // lone tab keeps the length and is caught by the character loop.
      if (toValidate.replaceAll("\\s+", " ").length() != toValidate.length()) return false;
      if (toValidate.replaceAll("،+", "،").length() != toValidate.length()) return false;
      if (toValidate.replaceAll(",+", ",").length() != toValidate.length()) return false;

      for (int i = 0; i < toValidate.length(); i++) {
        char ch = toValidate.charAt(i);
        if (Character.isAlphabetic(ch) || Character.isDigit(ch) || ch == ' ' || ch == '،' || ch == ',') continue;
        return false;
      }

      return true;
    }
    return false;
  }

}
