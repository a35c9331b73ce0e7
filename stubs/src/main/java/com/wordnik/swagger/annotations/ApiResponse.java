// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiResponse.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One possible response of an operation. */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiResponse {
	/** the HTTP status */
	int code();

	String message();

	Class<?> response() default Void.class;
}
