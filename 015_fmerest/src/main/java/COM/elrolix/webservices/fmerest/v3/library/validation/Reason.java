package COM.elrolix.webservices.fmerest.v3.library.validation;

/**
 * Enumeration of possible reasons why validation failed.
 *
 */
public enum Reason {
	/** the required fields specified were empty */
	required,
	/** the dependency on a required field failed */
	dependency,
	/** the provided field did not conform to the pattern */
	pattern,
	/** the provided field was not an acceptable datatype */
	datatype,
	/** the provided field cannot be replaced */
	immutable,
	/** the provided field is not within the range */
	range,
	/** the password did not conform to the password rules */
	password
}
