/*
 * Type-only runtime annotation whose presence alone makes SerializationProvider expose the class.
 * It cannot target members, so the member scan never checks it.
 */
package COM.elrolix.web.marshaling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as serialized by the bean rules: its own properties are tagged
 * (overriding a {@link Hide} it inherits), and {@link #name()}, when given,
 * names its element. Combined with {@link Hide} on the same type it only names
 * the element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Serialized {
	String name() default "";
}
