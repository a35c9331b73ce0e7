/*
 * Validation failure kinds that the Problem classes switch on to choose a message.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

public enum Reason
{
	required,
	dependency,
	pattern,
	datatype,
	immutable,
	range,
	password,
	length
}
