/*
 * Marks a class whose Changeable instances a PersistentPool may store; type chooses onStop,
 * written only when the pool closes, or onChange, also written on each change notification.
 */
package tv.telvaza.servertools.serializer;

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
public @interface Persistent {

  /**
   * the type of serialization
   *
   * @return PersistentType
   */
  PersistentType type() default PersistentType.onStop;
}
