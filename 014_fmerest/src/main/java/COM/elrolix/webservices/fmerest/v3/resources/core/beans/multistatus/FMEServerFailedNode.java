/*
 * Failure entry for errors reported by the server API, carrying a status code chosen by the caller
 * and the error's message text alongside the reason.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class FMEServerFailedNode extends AbstractFailedNode
{
    @ApiModelProperty(value = "The error message")
    public final String message;

    public FMEServerFailedNode(String name, Reason reason, int statusCode, String message)
    {
        super(name, reason, statusCode);
        this.message = message;
    }
}
