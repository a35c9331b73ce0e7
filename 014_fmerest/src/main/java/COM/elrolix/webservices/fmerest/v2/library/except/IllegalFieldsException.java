/*
 * 422 exception for failed validation: the body is a validation node built from the problems, and
 * getMessage joins their messages into one line.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import java.util.Arrays;
import java.util.Collection;

@SuppressWarnings ("serial")
public class IllegalFieldsException extends UnprocessableEntityException {
	private final Collection<Problem> problems;

	public IllegalFieldsException(Problem... problems) {
		this(Arrays.asList(problems));
	}
	
	public IllegalFieldsException(Collection<Problem> problems) {
		super(new ValidationResponseNode("Some or all of the input parameters are invalid", problems));
		// The check can only run after super, because super must come first; it also keeps
		// getMessage working, since with no problems lastIndexOf would return -1 and the delete
		// call would throw.
		if (problems.isEmpty()) {
			throw new IllegalArgumentException("Throwing illegal fields exception with zero problems makes no sense");
		}
		this.problems = problems;
	}
	
	@Override
	public String getMessage() {
		if (problems.size() == 1) {
			return problems.iterator().next().getMessage();
		} else {
			StringBuffer sb = new StringBuffer("The following problems exist: ");
			for (Problem problem : problems) {
				sb.append(problem.getMessage());
				sb.append(", ");
			}
			// Drops the trailing separator, so for messages a and b the buffer "The following
			// problems exist: a, b, " becomes "The following problems exist: a, b".
			sb.delete(sb.lastIndexOf(", "), sb.length());
			return sb.toString();
		}
	}
}
