/*
 * Short server-app form used for list entries, as by ServerAppPaginationContainer. It keeps the
 * base settings plus the owner and authorized roles, but carries no parameters, styling or token
 * value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name="serverApp")
public class ServerAppSummary extends BaseServerApp
{
  public ServerAppSummary(IFMEServerApp app)
  {
    super(app);
    
    owner = app.getOwner();
    authorizedRoles = app.getAuthorizedRoles();
  }

  @ApiModelProperty(value = "Owner of the Server App", required = true)
  public String owner;
  
  @ApiModelProperty(value = "Roles that are authorized to run this server app.")
  @Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
  public List<String> authorizedRoles;
}
