// Stand-in for the patched swagger annotations library: com.wordnik.swagger.annotations.ApiImplicitParams.
package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The implicit parameters of an operation. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiImplicitParams {
	ApiImplicitParam[] value();
}
