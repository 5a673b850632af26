/*
 * Marks a method as a text command matched by its start pattern; declared property names make the
 * line parse into named values, otherwise a processor method handles the method's output.
 */
package tv.telvaza.servertools.commands;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
    public String startPattern();

    public String[] properties() default {};

    public String[] optionalProperties() default {};

    public Class processor() default Object.class;

    public String methodName() default "";

}
