// Stand-in for the patched swagger annotations library: com.wordnik.swagger.interfaces.Cardinality.
package com.wordnik.swagger.interfaces;

/** Whether a parameter takes one value or several. */
public enum Cardinality {
	singular, multiple
}
