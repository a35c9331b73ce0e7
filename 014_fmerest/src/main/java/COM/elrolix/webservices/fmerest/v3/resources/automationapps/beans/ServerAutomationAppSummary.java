/*
 * Builds the list view of a server automation app: the shared base fields plus authorized roles
 * and owner, without styling, parameters or token. The pagination container builds one of these
 * per app it receives, through a conversion helper.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Marshal(name = "serverAutomationApp")
public class ServerAutomationAppSummary extends BaseServerAutomationApp {

    /**
     * The list is stored by reference, so changes the caller makes to it after construction show
     * through this bean.
     */
    @Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Roles that are authorized to use this server app suite.")
    public final List<String> authorizedRoles;

    @ApiModelProperty(value = "Owner of the Server Automation App",
            required = true)
    public final String owner;

    /**
     * Takes the same argument order as the full ServerAutomationApp constructor minus styling and
     * parameters, so the two calls can be compared field by field. Roles and owner are stored as
     * given.
     */
    public ServerAutomationAppSummary(UUID id, String name, String description,
                                      String automationName, UUID automationID, UUID tokenID,
                                      String tokenName, Date expirationDate, boolean enabled,
                                      boolean automationEnabled, List<String> authorizedRoles,
                                      String owner,
                                      String lastSaveUser,
                                      Date lastSaveDate,
                                      boolean sharable,
                                      boolean runImmediately) {
        super(id, name, description, automationName, automationID, tokenID, tokenName, expirationDate, enabled, automationEnabled, lastSaveUser, lastSaveDate, sharable, runImmediately);
        this.authorizedRoles = authorizedRoles;
        this.owner = owner;
    }
}
