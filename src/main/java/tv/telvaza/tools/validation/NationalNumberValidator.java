/*
 * Accepts a string of exactly ten digits; matches needs the whole value to match, so a nine-digit
 * value fails. With nullable set, null and empty pass.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NationalNumberValidator implements ConstraintValidator<NationalNumber, String> {

  private boolean nullable;

  @Override
  public void initialize(NationalNumber annotation) {
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    return (nullable && (toValidate == null || toValidate.length() == 0)) || (toValidate != null && toValidate.matches("\\d{10}"));
  }

}
