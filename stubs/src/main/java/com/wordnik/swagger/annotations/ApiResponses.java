// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiResponses.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The possible responses of an operation. */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiResponses {
	ApiResponse[] value();
}
