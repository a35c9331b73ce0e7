package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Use this node when a resource failed and a reason as to why.
 *
 */
@Marshal
public class ResourceCentricResponseNode extends BaseResponseNode {

    /**
     * Constant names are lower case. "general" covers any failure the other three do not describe.
     */
    public enum Reason {

        missing,
        exists,
        invalid,
        general
    }

    @ApiModelProperty(value = "The parameter or resource name relevant to the failure")
    public String what;
    @ApiModelProperty(value = "The reason the operation failed")
    public Reason reason;

    /**
     * Construct the base response node plus resource-centric response node.
     *
     * @param sMessage
     *            the message to include.
     * @param sWhat
     *            the resource name in question.
     * @param reason
     *            the reason for the failure.
     */
    public ResourceCentricResponseNode(String sMessage, String sWhat, Reason reason) {
        super(sMessage);
        what = sWhat;
        // Both fields stay non-final, so they can be changed after construction.
        this.reason = reason;
    }
}
