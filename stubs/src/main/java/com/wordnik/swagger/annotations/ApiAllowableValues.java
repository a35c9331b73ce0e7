// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiAllowableValues.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The values a parameter or property allows: a list, or a range from min to max. */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiAllowableValues {
	String[] list() default {};

	String min() default "";

	String max() default "";
}
