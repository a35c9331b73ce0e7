/*
 * Validation failure answered with 422, whose body lists every problem; the problems are also kept
 * so that getMessage can summarise them.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import java.util.Arrays;
import java.util.Collection;

public class IllegalFieldsException extends UnprocessableEntityException {
    
    private final Collection<Problem> problems;
    
    public IllegalFieldsException(Problem... problems) {
        this(Arrays.asList(problems));
    }
    
    public IllegalFieldsException(Collection<Problem> problems) {
        super(new ValidationResponseNode("Some or all of the input parameters are invalid", problems));
        // The check must follow super(), which has to run first; an empty collection is rejected
        // with IllegalArgumentException.
        if (problems.isEmpty()) {
            throw new IllegalArgumentException("Throwing illegal fields exception with zero problems makes no sense"); 
        }
        this.problems = problems;
    }

    @Override
    public String getMessage() {
        // With one problem, the message is that problem's message alone.
        if (problems.size() == 1) {
            return problems.iterator().next().getMessage();
        }
        else {
            StringBuffer sb = new StringBuffer("The following problems exist: ");
            for (Problem problem : problems) {
                sb.append(problem.getMessage());
                sb.append(", ");
            }
            // Removes the trailing separator; messages A and B give "The following problems exist:
            // A, B".
            sb.delete(sb.lastIndexOf(", "), sb.length());
            return sb.toString();
        }       
    }
    
    
    
    
}
