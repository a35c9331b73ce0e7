package COM.elrolix.web.marshaling.annotation;

import COM.elrolix.web.marshaling.def.AccessType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes an entity type or one of its properties to marshaling.
 * On a type it tags all the type's own properties and names its element;
 * on a getter, setter or field it shows that property, under {@link #name()}
 * when given, for the given access types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface Marshal {
	/** Element (type) or property name; empty keeps the derived name. */
	String name() default "";

	/**
	 * Which sides the property is marshaled on; none given: Readable when it has a getter (or is
	 * a field), Writable when it has a setter (or is a non-final field).
	 */
	AccessType[] access() default {};
}
