package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The base response node plus a parameter and value node. For example, use this node when a parameter triggered a
 * failure.
 *
 */
@Marshal
public class ParameterResponseNode extends BaseResponseNode {

    @ApiModelProperty(value = "The name of the parameter relevant to the problem")
    public final String name;
    /**
     * Declared as Object, so any value type can be reported here.
     */
    @ApiModelProperty(value = "The value of the parameter relevant to the problem")
    public final Object value;

    /**
     * Construct the base response node plus parameter node.
     *
     * @param sMessage
     *            the message to include.
     * @param sName
     *            the parameter name.
     * @param oValue
     *            the parameter value.
     */
    public ParameterResponseNode(String sMessage, String sName, Object oValue) {
        super(sMessage);
        name = sName;
        // Kept as a raw Object so the offending input is reported in its own type. Null is
        // accepted.
        value = oValue;
    }
}
