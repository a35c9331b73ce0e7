package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.except.ParameterPair;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Construct the base response node plus a set of {@link ParameterPair} nodes that describe the parameter data involved.
 * For example, use this node when multiple parameters are involved in a parameter-checking failure.
 *
 */
@Marshal
public class MultiParameterResponseNode extends BaseResponseNode {

    /**
     * Each pair is written as a "parameter" child inside a wrapping element.
     */
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "The set of parameters relevant to the failed operation")
    public final ParameterPair[] parameters;

    /**
     * Construct the base response node plus pair of node.
     *
     * @param sMessage
     *            the message to include.
     * @param params
     *            the set of parameter pairs.
     */
    public MultiParameterResponseNode(String sMessage, ParameterPair... params) {
        super(sMessage);
        // Varargs: no pairs gives an empty array. An explicit array is stored by reference, so
        // later edits to it show in the response.
        parameters = params;
    }
}
