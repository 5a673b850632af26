/*
 * Constraint checked by WebAddressValidator on fields and getters, kept at runtime so that its
 * flags can be read.
 */
package tv.telvaza.tools.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = WebAddressValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebAddress {

  boolean nullable() default true;

  // Allows a ":port" suffix after the host.
  boolean port() default true;

  // Lets host names pass, as well as IPv4 addresses.
  boolean hostName() default false;

  boolean extension() default false;

  // Only matters with extension; it adds '?' and '&' to the characters allowed after the slash.
  boolean parameters() default false;

  String message() default "{dataNoValid,webAddress}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
