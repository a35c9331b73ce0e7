package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The base response node plus a node that describes a missing parameter. For example, use this node when a parameter
 * was missing from a request.
 *
 */
@Marshal
public class RequiredParameterResponseNode extends BaseResponseNode {

    /**
     * Only a name is carried, since a missing parameter has no value to report.
     */
    @ApiModelProperty(value = "The name of the parameter that is required")
    public final String name;

    /**
     * Construct the base response node plus parameter node.
     *
     * @param sMessage
     *            the message to include.
     * @param name
     *            the parameter name.
     */
    public RequiredParameterResponseNode(String sMessage, String name) {
        super(sMessage);
        this.name = name;
    }

}
