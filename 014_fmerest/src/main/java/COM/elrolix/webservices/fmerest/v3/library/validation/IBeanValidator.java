/*
 * Lets a bean check itself, adding each failure as a Problem to the given list.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import java.util.List;

public interface IBeanValidator {
    public void validate(final List<Problem> lstProblems);
}
