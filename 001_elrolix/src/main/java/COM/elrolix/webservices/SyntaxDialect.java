/*
 * Only names the two collection shapes; the code that builds the org.json trees chooses between
 * them.
 */
package COM.elrolix.webservices;

/**
 * The shape given to collections when beans are turned into org.json trees.
 * Default writes a collection as a plain array; CollectionWrapped writes it as
 * an object holding the array under the entries' child name, which is how
 * XML (through org.json's XML.toString) gets one element per entry.
 */
public enum SyntaxDialect {
	Default,
	CollectionWrapped
}
