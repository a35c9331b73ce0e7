/*
 * Failure kinds that Problem classes switch on to pick message text.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

public enum Reason { 
	required, dependency, pattern, datatype, immutable, range, password, length 
}
