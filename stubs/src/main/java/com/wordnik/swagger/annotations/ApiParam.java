// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiParam.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.wordnik.swagger.interfaces.Cardinality;

/** Describes a parameter of an operation. */
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {
	String value() default "";

	boolean required() default false;

	String defaultValue() default "";

	ApiAllowableValues allowableValues() default @ApiAllowableValues;

	Cardinality cardinality() default Cardinality.singular;
}
