/*
 * Request body for updating a server app: it adds an optional token object to the settings
 * inherited from UpdateServerAppBase and, unlike AddServerApp, has no name field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="serverApp")
public class UpdateServerApp extends UpdateServerAppBase
{
  @ApiModelProperty(value = "Token used to run the workspace. This is an optional object, this token will replace any existing token with this Server App.")
  public ServerAppToken getToken()
  {
    return _token;
  }
  
  public void setToken(ServerAppToken token)
  {
    _token = token;
  }
  
  private ServerAppToken _token;
}
