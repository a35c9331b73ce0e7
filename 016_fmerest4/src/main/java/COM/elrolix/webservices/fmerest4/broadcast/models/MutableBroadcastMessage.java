/*
 * Holds the fields a client may set when creating or replacing a broadcast message;
 * BroadcastMessage extends it with server-assigned fields.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import io.swagger.annotations.ApiModelProperty;

public class MutableBroadcastMessage
{
    @ApiModelProperty(value = "Message to broadcast", required = true)
    public String message;
    @ApiModelProperty(value = "Title of the broadcast message", required = true)
    public String title;
    @ApiModelProperty(value = "Severity of the broadcast message", required = true)
    public BroadcastMessageSeverity severity;
    /**
     * Primitive, so it is never null; a value left unset stays false.
     */
    @ApiModelProperty(value = "Whether the broadcast message is enabled or not", required = true)
    public boolean enabled;

    /**
     * Leaves every field at its default, which allows request-body binding through the public
     * fields.
     */
    public MutableBroadcastMessage() { /* nothing to do */ }

    public MutableBroadcastMessage(
            final String message,
            final String title,
            final BroadcastMessageSeverity severity,
            final boolean enabled
    )
    {
        this.message = message;
        this.title = title;
        this.severity = severity;
        this.enabled = enabled;
    }
}
