/*
 * Full server-app response that adds the owner, authorized roles, parameters and styling to the
 * base settings, all filled in the constructor from an IFMEServerApp. Unlike InternalServerApp, it
 * carries no token value. Each stored parameter goes through the same list-or-scalar choice as in
 * InternalServerApp, so both beans report a given parameter in the same shape.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "serverApp")
public class ServerApp extends BaseServerApp
{

    public ServerApp(IFMEServerApp app)
    {
        super(app);

        owner = app.getOwner();
        // The role list from the app is assigned directly; no new list is built here.
        authorizedRoles = app.getAuthorizedRoles();
        parameters = new ArrayList<>();
        for (IFMEServerAppParameter parameter : app.getParameters())
        {
            // createFromRawValue returns null for text that is not a JSON array, which selects the
            // scalar branch; an empty array [] still gives a list parameter with no items.
            List<String> listValues = ServerAppListParameter.createFromRawValue(parameter.getValue());
            if (listValues != null)
            {
                parameters.add(new ServerAppListParameter(parameter.getName(), parameter.showInApp(), parameter.useDefaultValue(), listValues));
            }
            else
            {
                parameters.add(new ServerAppScalarParameter(parameter.getName(), parameter.showInApp(), parameter.useDefaultValue(), parameter.getValue()));
            }
        }

        styling = new ServerAppStyling(app.getStyling());
    }

    @ApiModelProperty(value = "Owner of the Server App", required = true)
    public String owner;

    @ApiModelProperty(value = "Roles that are authorized to run this server app.")
    @Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
    public List<String> authorizedRoles;

    @ApiModelProperty(value = "Parameters configured for running the workspace.")
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    public Collection<IServerAppParameter> parameters;

    @ApiModelProperty(value = "Server App styling.")
    public ServerAppStyling styling;
}
