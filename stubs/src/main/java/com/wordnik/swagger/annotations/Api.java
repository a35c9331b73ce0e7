// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.Api.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a documented API resource. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Api {
	/** the resource's path */
	String value() default "";

	String description() default "";

	/** the resource's place in the listing */
	int position() default 0;
}
