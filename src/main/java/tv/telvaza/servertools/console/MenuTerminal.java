package tv.telvaza.servertools.console;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method as a final item of a console menu.
 *  menu is the path of titles leading to the item, items are the values asked from the user,
 *  and an optional processor method handles the choice among the results of the method.
 * */

@Documented
@Target(ElementType.METHOD)
@Inherited
@Retention (RetentionPolicy.RUNTIME)
public @interface MenuTerminal {

	// Path of titles from the top menu; the last title is this item, and any missing parents are
	// created.
	String[] menu ();
	String[] items() default {};
	// void.class means the processor is looked up in the method's own class.
	Class processorClass() default void.class;
	// Empty means no processor; the method is then called with the entered properties and its
	// result is ignored.
	String processor () default "";
	String hint() default "";

}
