/*
 * Holds the fields that every server automation app REST bean shares, filled once through the
 * single constructor. Subclasses add their own fields and pass the shared ones up through super,
 * so each argument's position in their super calls must match this constructor's order. Both dates
 * arrive as java.util.Date and are turned into strings at construction, so the beans keep only the
 * formatted text.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.utility.ds.FormattedDate;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.UUID;

/**
 * The subclasses repeat this marshal name, so the summary, full and internal views all marshal
 * under the same element name.
 */
@Marshal(name = "serverAutomationApp")
public abstract class BaseServerAutomationApp {
    @ApiModelProperty(value = "Server Automation App ID.",
            required = true)
    public final UUID id;

    @ApiModelProperty(value = "Server Automation App name.",
            required = true)
    public final String name;

    @ApiModelProperty(value = "Server Automation App description.")
    public String description;

    @ApiModelProperty(value = "Name of the automation to run.",
            required = true)
    public final String automationName;

    @ApiModelProperty(value = "ID of the automation to run.",
            required = true)
    public final UUID automationID;

    @ApiModelProperty(value = "ID of the token used to run the automation.",
            required = true)
    public final UUID tokenID;

    @ApiModelProperty(value = "Name of the token used to run the automation.",
            required = true)
    public final String tokenName;

    @ApiModelProperty(value = "Expiration date/time of the token.",
            required = true)
    public String expirationDate;

    @ApiModelProperty(value = "Whether the token is enabled.",
            required = true)
    public boolean enabled;

    @ApiModelProperty(value = "Whether the automation is enabled.",
            required = true)
    public boolean automationEnabled;

    @ApiModelProperty(value = "User that last saved the Server Automation App.",
            required = true)
    public final String lastSaveUser;

    @ApiModelProperty(value = "Date/time when the Server Automation App was last saved.",
            required = true)
    public final String lastSaveDate;

    @ApiModelProperty(value = "Whether the Server Automation App is sharable or not",
            required = true)
    public final boolean sharable;

    @ApiModelProperty(value = "Whether the Server Automation App runs immediately without showing the parameter form or description.",
            required = true)
    public final boolean runImmediately;

    /**
     * Most parameters are positional and several share a type: name, description, automationName
     * and tokenName are strings, and id, automationID and tokenID are UUIDs. Swapped arguments of
     * the same type therefore still compile. Note that tokenID comes before tokenName.
     */
    public BaseServerAutomationApp(UUID id,
                                   String name,
                                   String description,
                                   String automationName,
                                   UUID automationID,
                                   UUID tokenID,
                                   String tokenName,
                                   Date expirationDate,
                                   boolean enabled,
                                   boolean automationEnabled,
                                   String lastSaveUser,
                                   Date lastSaveDate,
                                   boolean sharable,
                                   boolean runImmediately) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.automationName = automationName;
        this.automationID = automationID;
        this.tokenID = tokenID;
        this.tokenName = tokenName;
        // Because the date is formatted here rather than at marshal time, later reads of
        // expirationDate and lastSaveDate see strings, not Date objects.
        this.expirationDate = FormattedDate.formatDateOutput(expirationDate);
        this.enabled = enabled;
        this.automationEnabled = automationEnabled;
        this.lastSaveUser = lastSaveUser;
        this.lastSaveDate = FormattedDate.formatDateOutput(lastSaveDate);
        this.sharable = sharable;
        this.runImmediately = runImmediately;
    }
}
