package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Use this node when the resource in question describes an HTTP resource.
 *
 */
@Marshal
public class HTTPCentricResponseNode extends BaseResponseNode {

    @ApiModelProperty(value = "The parameter or resource name relevant to the failure")
    public String what;
    /**
     * This is the code returned by the failing HTTP resource. It is not the status of the response
     * that carries this node.
     */
    @ApiModelProperty(value = "The HTTP status code of the HTTP resource that failed")
    public int status;

    /**
     * Construct the base response node plus HTTP-centric response node.
     *
     * @param sMessage
     *            the message to include.
     * @param sWhat
     *            the resource name in question.
     * @param nCode
     *            the HTTP status code.
     */
    public HTTPCentricResponseNode(String sMessage, String sWhat, int nCode) {
        super(sMessage);
        // Fields stay non-final, unlike most sibling nodes.
        what = sWhat;
        status = nCode;
    }

}
