// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiOperation.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.wordnik.swagger.interfaces.Audience;
import com.wordnik.swagger.interfaces.IRequestEntityExampleGenerator;

/** Describes an operation. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiOperation {
	String value();

	String notes() default "";

	Class<?> response() default Void.class;

	/** "List", "Array" or "Map" when the response holds several of response() */
	String responseContainer() default "";

	/** the media types it produces, comma-separated */
	String produces() default "";

	/** makes example request bodies; the interface itself means none */
	Class<? extends IRequestEntityExampleGenerator> exampleGenerator() default IRequestEntityExampleGenerator.class;

	Audience audience() default Audience.standard;
}
