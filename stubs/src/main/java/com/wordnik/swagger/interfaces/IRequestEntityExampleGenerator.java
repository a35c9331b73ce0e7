// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.IRequestEntityExampleGenerator.
package com.wordnik.swagger.interfaces;

import java.lang.reflect.Method;

/** Makes the example request bodies of an operation (named by ApiOperation.exampleGenerator). */
public interface IRequestEntityExampleGenerator {

	/**
	 * @param cResourceClass the resource class of the operation
	 * @param mOperationMethod the operation's method
	 * @param cDataType the type of the request body
	 */
	ExampleInfo[] entity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType);
}
