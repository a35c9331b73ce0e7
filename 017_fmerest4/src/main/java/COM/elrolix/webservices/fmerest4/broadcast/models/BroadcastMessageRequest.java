/*
 * Carries the JSON body of create and update calls. Bean Validation checks the text fields and
 * severity when the controller marks the body @Valid, and toService turns it into the service's
 * UpdateBroadcastMessage.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import COM.elrolix.fmeserver.services.broadcast.UpdateBroadcastMessage;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * Broadcast message
 */
public class BroadcastMessageRequest {

    @ApiModelProperty(value = "Message to broadcast", required = true)
    @NotBlank(message = "{BroadcastMessageMessageNotNull}")
    public String message;

    @ApiModelProperty(value = "Title of the broadcast message", required = true)
    @NotBlank(message = "{BroadcastMessageTitleNotNull}")
    public String title;

    @ApiModelProperty(value = "Severity of the broadcast message", required = true)
    @NotNull(message = "{BroadcastMessageSeverityNotNull}")
    public BroadcastMessageSeverity severity;

    /**
     * This field is a primitive, so a body without enabled yields false rather than failing
     * validation.
     */
    @ApiModelProperty(value = "Whether the broadcast message is enabled or not", required = true)
    public boolean enabled;

    /**
     * Relies on validation having run, since a null severity cannot pass through the switch in
     * convertSeverity. The caller supplies the user ID; it does not come from the body.
     */
    public UpdateBroadcastMessage toService(final UUID lastUpdateUser) {
        return new UpdateBroadcastMessage(message, title,
                BroadcastMessageSeverity.convertSeverity(severity), enabled, lastUpdateUser);
    }
}
