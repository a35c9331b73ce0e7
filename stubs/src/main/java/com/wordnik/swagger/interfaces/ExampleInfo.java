// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.ExampleInfo.
package com.wordnik.swagger.interfaces;

/** An example request body, in one media type. */
public class ExampleInfo {

	public final String mime;
	public final String example;

	public ExampleInfo(String mime, String example) {
		this.mime = mime;
		this.example = example;
	}
}
