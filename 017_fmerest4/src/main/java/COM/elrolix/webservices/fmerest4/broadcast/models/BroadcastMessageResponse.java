/*
 * Read-only REST view of a service broadcast message, built only by fromService. fromService
 * copies each field and converts severity and type to the lower-case REST enums. An unmapped type
 * or severity throws IllegalArgumentException, which the global exception handler answers with a
 * 500.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import COM.elrolix.fmeserver.services.broadcast.BroadcastMessage;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.UUID;

/**
 * Broadcast message
 */
public class BroadcastMessageResponse {

    @ApiModelProperty(value = "ID of the broadcast message", required = true)
    public final UUID id;

    @ApiModelProperty(value = "Type of the broadcast message", required = true)
    public final BroadcastMessageType type;

    @ApiModelProperty(value = "Date when the broadcast message was last updated", required = true)
    public final Date dateUpdated;

    @ApiModelProperty(value = "Message to broadcast", required = true)
    public final String message;

    @ApiModelProperty(value = "Title of the broadcast message", required = true)
    public final String title;

    @ApiModelProperty(value = "Severity of the broadcast message", required = true)
    public final BroadcastMessageSeverity severity;

    @ApiModelProperty(value = "Whether the broadcast message is enabled or not", required = true)
    public final boolean enabled;

    @ApiModelProperty(value = "User that last updated the broadcast message", required = true)
    public final String userUpdated;

    /**
     * Parameters are positional and three of them are Strings, so a swapped title, message or user
     * would still compile; keep fromService's argument order in step with this list.
     */
    private BroadcastMessageResponse(final UUID id, final String title,
            final BroadcastMessageSeverity severity, final BroadcastMessageType type,
            final Date lastUpdated, final String message, final boolean enabled,
            final String lastUpdateUser) {
        this.id = id;
        this.type = type;
        this.dateUpdated = lastUpdated;
        this.message = message;
        this.title = title;
        this.severity = severity;
        this.enabled = enabled;
        this.userUpdated = lastUpdateUser;
    }

    /**
     * Each service field is copied as is except severity and type, e.g. service severity WARN
     * becomes warn and type SYSTEM becomes system.
     */
    public static BroadcastMessageResponse fromService(final BroadcastMessage message) {
        return new BroadcastMessageResponse(message.id, message.title,
                BroadcastMessageSeverity.convertSeverity(message.severity),
                BroadcastMessageType.convertType(message.type), message.dateUpdated,
                message.message, message.enabled, message.userUpdated);
    }
}
