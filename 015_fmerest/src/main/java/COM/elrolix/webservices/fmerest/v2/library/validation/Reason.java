/*
 * Fixed set of seven constants naming kinds of validation reason.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

public enum Reason {
	required(),
	dependency(),
	pattern(),
	datatype(),
	immutable(),
	range(),
	password();
}
