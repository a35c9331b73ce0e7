package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.Collections;

/**
 * The base response node plus a collection of problems.
 *
 */
@Marshal
public class ValidationResponseNode extends BaseResponseNode {

    @ApiModelProperty(value = "The list of validation problems with your request")
    @Wrapped(child = "problem", dialect = SyntaxDialect.CollectionWrapped)
    public final Collection<Problem> problems;

    /**
     * Construct the base response node plus problem collection.
     *
     * @param sMessage
     *            the message to include.
     * @param problems
     *            the problems that occurred.
     */
    public ValidationResponseNode(String sMessage, Collection<Problem> problems) {
        super(sMessage);
        // Read-only view: holders of this node cannot add or remove problems, but changes through
        // the caller's collection still show. Null throws NullPointerException here.
        this.problems = Collections.unmodifiableCollection(problems);
    }

}
