/*
 * Retained at runtime on types, methods and fields. Any use of it makes SerializationProvider
 * treat the declaring class as an entity. The default detail is the highest declared level.
 */
package COM.elrolix.web.marshaling.annotation;

import COM.elrolix.web.marshaling.def.DetailLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a property: hides it at detail levels up to {@link #detail()} (the default,
 * high, hides it always; low shows it at high only).
 * On a type: leaves the type's own properties untagged, so only those marked
 * {@link Marshal} are shown.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface Hide {
	DetailLevel detail() default DetailLevel.high;
}
