// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiImplicitParam.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.wordnik.swagger.interfaces.Cardinality;
import com.wordnik.swagger.interfaces.ParamType;

/** A parameter an operation reads that is not one of its method's parameters. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiImplicitParam {
	String name() default "";

	String value() default "";

	boolean required() default false;

	Class<?> dataType() default Void.class;

	ParamType paramType();

	Cardinality cardinality() default Cardinality.singular;
}
