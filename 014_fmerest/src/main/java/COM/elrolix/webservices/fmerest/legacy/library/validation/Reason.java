/*
 * Lists the kinds of validation failure a Problem can carry; each constant selects the message
 * text that Problem or ValuedProblem writes.
 */
package COM.elrolix.webservices.fmerest.legacy.library.validation;

/**
 * 
 * the enum of possible rules for a field
 *
 */
public enum Reason {
	missing,	//the field was missing or empty
	dependency,	//the field is missing a needed dependency 
	pattern,	//the field contains an illegal character
	length,		//the field's length is beyond set limits
	immutable	//the field may not be modified
}
