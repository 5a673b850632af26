/*
 * Validates a host address by peeling optional parts off its end: first the text after the first
 * slash, then a port after the first colon. What remains must match IPv4 or, when allowed,
 * host-name syntax. A part is rejected outright when it appears while its flag is off.
 */
package tv.telvaza.tools.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class WebAddressValidator implements ConstraintValidator<WebAddress, String> {

  private static final String IPV_4_REGEX = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
  private static final String EXTENSION_REGEX = "[0-9a-zA-Z_=\\-\\\\]+";
  private static final String EXTENSION_PARAM_REGEX = "[0-9a-zA-Z&_=\\-\\?\\\\]+";
  /**
   * Two or more letters, digits, '_', '-' or '.', not starting or ending with '_' or '-'; dots are
   * not limited, so "a..b" passes.
   */
  private static final String HOST_REGEX = "^(?![_-])[0-9a-zA-Z_\\-\\.]{2,}(?<![_-])$";

  private boolean nullable;
  private boolean port;
  private boolean hostName;
  private boolean extension;
  private boolean parameters;


  @Override
  public void initialize(WebAddress annotation) {
    nullable = annotation.nullable();
    port = annotation.port();
    hostName = annotation.hostName();
    extension = annotation.extension();
    parameters = annotation.parameters();
  }

  @Override
  public boolean isValid(String toValidate, ConstraintValidatorContext ctx) {
    // Only null is covered by nullable; an empty string fails both patterns.
    if (toValidate == null) return nullable;
    if (!extension && toValidate.contains("/")) return false;
    if (extension && toValidate.contains("/")) {
      int slashIndex = toValidate.indexOf('/');
      try {
        // Everything after the first slash must be one run of allowed characters, so "host/a/b"
        // and "host/" fail.
        if (!toValidate.substring(slashIndex + 1).matches(parameters ? EXTENSION_PARAM_REGEX : EXTENSION_REGEX)) return false;
        String beforeSlash = toValidate.substring(0, slashIndex);
        if (beforeSlash.length() == 0) return false;
        toValidate = beforeSlash;
      } catch (Exception ignored) {
        return false;
      }
    }

    if (!port && toValidate.contains(":")) return false;
    if (port && toValidate.contains(":")) {
      int colonIndex = toValidate.indexOf(':');

      try {
        // The text after the first colon must parse as an int from 0 to 65535.
        int portNumber = Integer.parseInt(toValidate.substring(colonIndex + 1));
        if (portNumber < 0 || portNumber > 65535) return false;
        String beforeColon = toValidate.substring(0, colonIndex);
        if (beforeColon.length() == 0) return false;
        if (beforeColon.contains(":")) return false;
        toValidate = beforeColon;
      } catch (Exception ignored) {
        return false;
      }
    }

    boolean isIp = toValidate.matches(IPV_4_REGEX);
    return isIp || (hostName && toValidate.matches(HOST_REGEX));
  }

}
