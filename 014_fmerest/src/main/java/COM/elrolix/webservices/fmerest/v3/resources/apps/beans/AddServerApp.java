/*
 * Request body for creating a server app: it adds a required name and a full token object to the
 * settings inherited from UpdateServerAppBase, all filled through its setters.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="serverApp")
public class AddServerApp extends UpdateServerAppBase
{   
  @ApiModelProperty(value = "Server App name.", required = true)
  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }
  
  @ApiModelProperty(value = "Token used to run the workspace.", required = true)
  public ServerAppToken getToken()
  {
    return _token;
  }
  
  public void setToken(ServerAppToken token)
  {
    _token = token;
  }
  
  private String _name;
  /**
   * The token is held as a whole object here, while the response beans carry only a token name or
   * a token value string.
   */
  private ServerAppToken _token;
}
