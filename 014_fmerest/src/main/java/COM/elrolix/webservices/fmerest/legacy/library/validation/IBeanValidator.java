package COM.elrolix.webservices.fmerest.legacy.library.validation;

import java.util.List;

/**
 * validation interface
 *
 */
public interface IBeanValidator {

	/**
	 * Checks the validity.
	 * @param problems buffer for problems
	 * 
	 */
    public void validate(List<Problem> problems);

}
