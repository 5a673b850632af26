/*
 * Accepts exactly 11 digits that start with 0 but not with 09, e.g. 02112345678 passes and
 * 09121234567 fails; with nullable set, null and empty also pass.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class HomePhoneValidator implements ConstraintValidator<HomePhone, String> {

  private boolean nullable;

  @Override
  public void initialize(HomePhone annotation) {
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    return (nullable && (toValidate == null || toValidate.length() == 0)) || (toValidate != null && !toValidate.startsWith("09") && toValidate.matches("\\A0\\d{10}"));
  }

}
