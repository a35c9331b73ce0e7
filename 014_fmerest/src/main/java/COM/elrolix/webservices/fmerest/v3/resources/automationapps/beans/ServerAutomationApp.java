/*
 * Builds the full view of a server automation app: the shared base fields plus styling,
 * parameters, authorized roles and owner, but no token value. The constructor forwards the shared
 * fields to the base and stores the references it is given for the four added fields. So later
 * changes to the caller's collections show through this bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppStyling;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Marshal(name = "serverAutomationApp")
public class ServerAutomationApp extends BaseServerAutomationApp {

    @ApiModelProperty(value = "Server Automation App styling.")
    public final ServerAppStyling styling;

    /**
     * The child name here matches the field name, while the parameters list below uses the
     * singular child name parameter.
     */
    @Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Roles that are authorized to use this server app suite.")
    public final List<String> authorizedRoles;

    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Parameters configured for running the workspace.")
    public final Collection<ServerAutomationAppParameter> parameters;

    @ApiModelProperty(value = "Owner of the Server Automation App",
            required = true)
    public final String owner;

    /**
     * After automationEnabled, styling and parameters come before authorizedRoles and owner,
     * followed by the save values and the two flags. The summary constructor uses the same order
     * without styling and parameters.
     */
    public ServerAutomationApp(UUID id, String name, String description,
                               String automationName, UUID automationID, UUID tokenID,
                               String tokenName, Date expirationDate, boolean enabled,
                               boolean automationEnabled, ServerAppStyling styling,
                               Collection<ServerAutomationAppParameter> parameters,
                               List<String> authorizedRoles,
                               String owner,
                               String lastSaveUser,
                               Date lastSaveDate,
                               boolean sharable,
                               boolean runImmediately) {
        super(id, name, description, automationName, automationID, tokenID, tokenName, expirationDate, enabled, automationEnabled, lastSaveUser, lastSaveDate, sharable, runImmediately);
        this.styling = styling;
        this.parameters = parameters;
        this.authorizedRoles = authorizedRoles;
        this.owner = owner;
    }
}
