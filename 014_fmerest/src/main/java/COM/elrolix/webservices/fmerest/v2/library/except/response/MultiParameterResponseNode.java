package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.except.ParameterPair;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A representation of a failure where multiple parameters are involved, for things like
 * "invalid combination" failures.  It includes an array of {@link ParameterPair} objects
 * describing the parameters involved.
 */
@Marshal
public class MultiParameterResponseNode
    extends BaseResponseNode
{
    @ApiModelProperty("The set of parameters relevant to the failed operation")
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    public final ParameterPair[] parameters;

    public MultiParameterResponseNode(String sMessage, ParameterPair... params)
    {
        super(sMessage);
        // With no params the varargs array is empty, not null. An explicit null array is stored as
        // null, and a passed array is kept by reference, not copied.
        parameters = params;
    }
}
