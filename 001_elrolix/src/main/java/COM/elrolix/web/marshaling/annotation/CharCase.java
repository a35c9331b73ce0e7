/*
 * Runtime mark on getters, setters or fields. It also makes SerializationProvider treat the
 * declaring class as an entity.
 */
package COM.elrolix.web.marshaling.annotation;

import COM.elrolix.webservices.CharacterCase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Changes the case of a property name derived from an accessor (getTTL() gives "ttl").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface CharCase {
	CharacterCase value();
}
