// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.ParamType.
package com.wordnik.swagger.interfaces;

/** Where an implicit parameter is carried. */
public enum ParamType {
	/** the request body */
	body,
	/** a file part of a multipart request */
	file
}
