/*
 * Checks a user name against one pattern: a lowercase letter, then lowercase letters, digits, '.',
 * '_' or '-', and a last lowercase letter or digit. With nullable set, null and empty pass.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class UserNameValidator implements ConstraintValidator<UserName, String> {

  private int min;
  private int max;
  private boolean nullable;

  @Override
  public void initialize(UserName annotation) {
    // first and last characters are matched separately in the pattern
    min = annotation.min() - 2;
    if (min < 0) min = 0;
    // For example, min 3 and max 20 give {1,18}, so whole names run from 3 to 20 characters.
    max = annotation.max() - 2;
    if (max < min) max = min;
    nullable = annotation.nullable();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    return (nullable && (toValidate == null || toValidate.length() == 0)) || (toValidate != null && toValidate.matches("^[a-z][\\.a-z0-9_-]{" + min + "," + max + "}[a-z0-9]$"));
  }

}
