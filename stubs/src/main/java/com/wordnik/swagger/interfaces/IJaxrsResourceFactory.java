// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.IJaxrsResourceFactory.
package com.wordnik.swagger.interfaces;

/** Gives the documentation generator the JAX-RS container's own resource instances. */
public interface IJaxrsResourceFactory {

	<T> T acquireResource(Class<T> clazz) throws InstantiationException, IllegalAccessException;
}
