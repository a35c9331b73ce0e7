/*
 * Abstract per-bean check for type T; subclasses append each failure found to the shared problems
 * list.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.util.List;

public abstract class CustomValidationStep<T> {
	
	public abstract void validate (final T bean, final List<Problem> problems) throws FMEServerException ;

}
