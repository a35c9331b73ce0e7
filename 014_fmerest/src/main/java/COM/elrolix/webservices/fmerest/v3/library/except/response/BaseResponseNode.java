package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * All problem responses should extend this type as, in addition to the status code and possibly response headers, it
 * includes a non-null message that details the problem that occurred for consumption by the user.
 *
 */
@Marshal(name = "error")
public class BaseResponseNode {

    /**
     * Public and non-final, unlike most subclass fields, so it can still be changed after the node
     * is built.
     */
    @ApiModelProperty(value = "A human-readable message of the problem that occurred")
    public String message;

    /**
     * Construct the base response node.
     *
     * @param sMessage
     *            the message to include.
     */
    public BaseResponseNode(String sMessage) {
        // Stored as given without a check, so callers must pass the non-null message this type
        // promises.
        message = sMessage;
    }
}
