/*
 * Holds an incoming update body for a server automation app. Every field is public and mutable,
 * and the class declares no constructor, so the body is filled field by field. Every field is a
 * reference type, so any field that is not set stays null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppToken;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppStyling;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;

@Marshal(name = "serverAutomationApp")
public class UpdateServerAutomationApp {
    @ApiModelProperty(value = "Server Automation App name.",
            required = true)
    public String name;

    @ApiModelProperty(value = "Server Automation App description.")
    public String description;

    /**
     * automationID is a plain string here, unlike the UUID in the response beans, so converting it
     * to a UUID is left to the code that reads this bean.
     */
    @ApiModelProperty(value = "Automation to run.",
            required = true)
    public String automationID;

    /**
     * A boxed Boolean, so an unset value is null and can be told apart from an explicit false.
     */
    @ApiModelProperty(value = "Whether the Server Automation App runs immediately without showing the parameter form or description.",
            required = true)
    public Boolean runImmediately;

    @ApiModelProperty(value = "Server Automation App styling.")
    public UpdateServerAppStyling styling;

    @Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Roles that are authorized to use this server automation app.")
    public List<String> authorizedRoles;

    @ApiModelProperty(value = "Token used to run the automation.")
    public ServerAppToken token;

    /**
     * The child name here is serverAutomationAppParameter, while the response beans use parameter
     * for their parameter lists.
     */
    @Wrapped(child = "serverAutomationAppParameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Parameters configured for running the automation.")
    public Collection<UpdateServerAutomationAppParameter> parameters;
}
