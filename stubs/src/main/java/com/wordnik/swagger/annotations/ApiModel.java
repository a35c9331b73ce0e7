// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiModel.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a model class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModel {
	/** the model's name */
	String value() default "";

	String description() default "";

	Class<?> parent() default Void.class;

	Class<?>[] subTypes() default {};
}
