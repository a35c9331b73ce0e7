/*
 * Read model returned by the API, holding the editable fields inherited from
 * MutableBroadcastMessage plus the server-assigned id, type, last-update date and last-update
 * user, all as public fields.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import io.swagger.annotations.ApiModelProperty;

public class BroadcastMessage extends MutableBroadcastMessage
{
    @ApiModelProperty(value = "ID of the broadcast message", required = true)
    public String id;
    @ApiModelProperty(value = "Type of the broadcast message", required = true)
    public BroadcastMessageType type;
    @ApiModelProperty(value = "Date when the broadcast message was last updated", required = true)
    public String dateUpdated;
    @ApiModelProperty(value = "User that last updated the broadcast message", required = true)
    public String userUpdated;

    public BroadcastMessage() { /* nothing to do */ }

    /**
     * Argument order differs from the superclass constructor: message comes after lastUpdated here
     * but first in super, so positional callers must follow this list.
     */
    public BroadcastMessage(
            final String id,
            final String title,
            final BroadcastMessageSeverity severity,
            final BroadcastMessageType type,
            final String lastUpdated,
            final String message,
            final boolean enabled,
            final String lastUpdateUser
    )
    {
        super(message, title, severity, enabled);
        this.id = id;
        this.type = type;
        this.dateUpdated = lastUpdated;
        this.userUpdated = lastUpdateUser;
    }
}
