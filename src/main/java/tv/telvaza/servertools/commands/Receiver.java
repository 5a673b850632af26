/*
 * Marks a command class and supplies the replies for unknown commands, missing required properties
 * and malformed input, plus the delimiters and whether properties are read by position instead of
 * as name=value pairs.
 */
package tv.telvaza.servertools.commands;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface Receiver {
    public String noSuchCommand() default "No such command;";

    public String putAllProperties() default "Put all properties!";

    public String obeyThePattern() default "Obey the pattern!";

    public String outerPropertyDelim() default "\n";

    public String innerPropertyDelim() default "=";

    public boolean sequentialProperties() default false;

}
