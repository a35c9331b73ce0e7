package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Base class from which the error response nodes are derived; marshaled under the name "error".
 */
@Marshal(name = "error")
public class BaseResponseNode
{
    @ApiModelProperty("A human readable message of the problem that occurred")
    public String message;

    /**
     * The message is stored as given, with no null check; every subclass passes its message up
     * through here.
     */
    public BaseResponseNode(String sMessage)
    {
        message = sMessage;
    }
}
