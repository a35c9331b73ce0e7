// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiModelProperty.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a property of a model. */
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModelProperty {
	String value() default "";

	String notes() default "";

	boolean required() default false;

	ApiAllowableValues allowableValues() default @ApiAllowableValues;

	/** the documented type, when it is not the property's own */
	Class<?> dataType() default Void.class;
}
