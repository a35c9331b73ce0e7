/*
 * Runtime type annotation read by ObjectFactoryRegistry.register. Each listed type maps to the
 * annotated factory, and an empty list registers it for nothing.
 */
package COM.elrolix.web.marshaling.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers an {@link COM.elrolix.web.marshaling.reader.IObjectFactory} for the
 * types it can make while reading a request entity (nested objects included).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityFactory {
	Class<?>[] classes() default {};
}
