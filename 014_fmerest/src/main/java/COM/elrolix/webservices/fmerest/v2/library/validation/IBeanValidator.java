/*
 * Contract whose validate adds any failures to the caller's Problem list.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import java.util.List;

public interface IBeanValidator {
	
	void validate (final List<Problem> problems);

}
