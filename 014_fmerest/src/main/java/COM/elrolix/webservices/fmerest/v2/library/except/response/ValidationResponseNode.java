package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.Collections;

/**
 * Type of the response we send back to our caller when they've provided a resource that fails to
 * meet the model's requirements.
 */
@Marshal
public class ValidationResponseNode
    extends BaseResponseNode
{
    @ApiModelProperty("The list of validation problems with your request")
    @Wrapped(child = "problem", dialect = SyntaxDialect.CollectionWrapped)
    public final Collection<Problem> problems;

    /**
     * @param sMessage
     *            A message for the caller, if desired. the problems already
     *            contain messages for specific failures, but this may contain a
     *            descriptive summary or leave it null if desired.
     * @param problems
     *            The problems; exposed as an unmodifiable view.
     */
    public ValidationResponseNode(String sMessage, Collection<Problem> problems)
    {
        super(sMessage);
        // The view is not a copy. Changes the caller makes to problems still show through, but
        // nothing can be added or removed through this field. A null problems throws
        // NullPointerException here.
        this.problems = Collections.unmodifiableCollection(problems);
    }
}
