/*
 * Bad-request exception that carries one or more validation problems. Its message is built from
 * the problems' messages, and the problems serialize as a wrapped collection of problem elements.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;

import java.util.Arrays;
import java.util.Collection;

/**
 * This is an exception that is thrown when a request contains one or more invalid fields.
 */
public class IllegalFieldsException extends BadRequestException {

  private final Collection<Problem> problems;

  public IllegalFieldsException(Problem... problems) {
    this(Arrays.asList(problems));
  }

  public IllegalFieldsException(Collection<Problem> problems) {
    // An empty collection is rejected here, so getMessage always has at least one problem to read.
    if (problems.isEmpty()) {
      throw new IllegalArgumentException("Throwing illegal fields exception with zero problems makes no sense");
    }
    // The collection is stored as given, not copied.
    this.problems = problems;
  }

  @Override
  public String getMessage() {
    if (problems.size() == 1) {
      return problems.iterator().next().getMessage();
    }
    StringBuffer sb = new StringBuffer("The following problems exist: ");
    for (Problem problem : problems) {
      sb.append(problem.getMessage()).append(", ");
    }
    // Removes the trailing separator: for problems A and B the text becomes "The following
    // problems exist: A, B".
    sb.delete(sb.lastIndexOf(", "), sb.length());
    return sb.toString();
  }

  @Wrapped(dialect = SyntaxDialect.CollectionWrapped, child = "problem")
  public Collection<Problem> getProblems() {
    return problems;
  }

}
