package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Similar to the {@link ParameterResponseNode}, but may include an array of acceptable values for this parameter.
 *
 */
@Marshal
public class EnumParameterResponseNode extends ParameterResponseNode {

    /**
     * Each entry is written as a "value" child inside a wrapping element, as the wrapping
     * annotation declares.
     */
    @ApiModelProperty(value = "Permitted values for the parameter")
    @Wrapped(child = "value", dialect = SyntaxDialect.CollectionWrapped)
    public final Object[] permitted;

    /**
     * Construct the base response node plus parameter node plus permitted values node.
     *
     * @param sMessage
     *            the message to include.
     * @param sName
     *            the parameter name.
     * @param oValue
     *            the parameter value.
     * @param possibles
     *            the possible values for this parameter.
     */
    public EnumParameterResponseNode(String sMessage, String sName, Object oValue, Object[] possibles) {
        super(sMessage, sName, oValue);
        // The array is kept by reference, so later edits to it show in the response. A null array
        // is stored as is.
        permitted = possibles;
    }

}
