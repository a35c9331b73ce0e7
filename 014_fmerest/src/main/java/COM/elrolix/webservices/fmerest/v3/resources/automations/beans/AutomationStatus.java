package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomationStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.UUID;

/**
 * A value class that provides the FME Server REST API automation status data model.
 */
@Marshal(name = "automationStatus")
public class AutomationStatus {
    @ApiModelProperty(value = "Message describing the status of the automation", required = true)
    public String message;

    @ApiModelProperty(value = "The UUID of the node causing errors, if any")
    public String nodeId;

    /**
     * Mapping of data transfer object (DTO) to public API object.
     *
     * @param original internal representation
     * @return external representation
     */
    public static AutomationStatus create(final IFMEAutomationStatus original) {
        final AutomationStatus result = new AutomationStatus();
        // All status messages are joined into one string.
        result.message = original.getMessagesConcatenated();
        // null when no single node is reported; otherwise the node's UUID as a string.
        result.nodeId = original.getNodeId()
            .map(UUID::toString)
            .orElse(null);
        return result;
    }
}
