/*
 * Builds the variant of a server automation app that carries the run token string itself, along
 * with styling and parameters, on top of the shared base fields. It has no owner or authorized
 * roles, which the other full variant carries instead.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppStyling;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

@Marshal(name = "serverAutomationApp")
public class InternalServerAutomationApp extends BaseServerAutomationApp {

    /**
     * Unlike styling and parameters, token is not final, so it can be replaced after construction.
     */
    @ApiModelProperty(value = "Token used to run the automation.",
            required = true)
    public String token;

    @ApiModelProperty(value = "Server Automation App styling.")
    public final ServerAppStyling styling;

    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Parameters configured for running the workspace.")
    public final Collection<ServerAutomationAppParameter> parameters;


    /**
     * The raw token argument sits between automationID and tokenID, an order unlike the other
     * subclasses. Every argument except token, styling and parameters is handed to the base
     * constructor unchanged.
     */
    public InternalServerAutomationApp(UUID id, String name, String description,
                                       String automationName, UUID automationID, String token,
                                       UUID tokenID, String tokenName, Date expirationDate,
                                       boolean enabled, boolean automationEnabled,
                                       ServerAppStyling styling, Collection<ServerAutomationAppParameter> parameters,
                                       String lastSaveUser, Date lastSaveDate,
                                       boolean sharable, boolean runImmediately) {
        super(id, name, description, automationName, automationID, tokenID, tokenName, expirationDate, enabled, automationEnabled, lastSaveUser, lastSaveDate, sharable, runImmediately);
        this.token = token;
        this.styling = styling;
        this.parameters = parameters;
    }
}
