/*
 * Accepts exactly 11 digits beginning with 09, e.g. 09121234567; matches tests the whole string,
 * so any extra character fails. With nullable set, null and empty pass too.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class MobilePhoneValidator implements ConstraintValidator<MobilePhone, String> {

  private boolean nullable;

  @Override
  public void initialize(MobilePhone annotation) {
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    return (nullable && (toValidate == null || toValidate.length() == 0)) || (toValidate != null && toValidate.matches("\\A09\\d{9}"));
  }

}
