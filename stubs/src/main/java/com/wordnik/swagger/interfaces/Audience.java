// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.Audience.
package com.wordnik.swagger.interfaces;

/** Who an operation's documentation is meant for. */
public enum Audience {
	/** every user (the default) */
	standard,
	/** advanced users only */
	advanced
}
