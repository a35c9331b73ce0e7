/*
 * Token object carried by AddServerApp and UpdateServerApp, filled through setters and read
 * through getters. The flags are boxed, so a flag that was never set stays null; getRestricted
 * turns that null into false, while getEnabled returns it as is. The expiration date is parsed
 * from text on input and formatted back to text on output. expirationDate gives the parsed Date to
 * callers that need the value itself.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

@Marshal(name = "token")
public class ServerAppToken
{

  @ApiModelProperty(value = "User that owns the token.")
  public String getUser()
  {
    return _user;
  }

  public void setUser(String user)
  {
    _user = user;
  }

  @ApiModelProperty(value = "Name of the token.", required = true)
  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  @ApiModelProperty(value = "Description of the token.")
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  @ApiModelProperty(value = "Whether the token is enabled or not.", required = true)
  public Boolean getEnabled()
  {
    return _enabled;
  }

  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  @ApiModelProperty(value = "Whether the token is restricted or not.")
  public boolean getRestricted()
  {
    // An unset flag reads as false, so this getter never returns null.
    if ( _restricted == null ) return false;
    return _restricted;
  }

  public void setRestricted(boolean restricted)
  {
    _restricted = restricted;
  }

  @ApiModelProperty(value = "Expiration timeout in seconds for the token. Either one of expirationTimeout or expirationDate must be specified, but not both.")
  public Long getExpirationTimeout()
  {
    return _expirationTimeout;
  }

  public void setExpirationTimeout(Long expirationTimeout)
  {
    _expirationTimeout = expirationTimeout;
  }

  @ApiModelProperty(value = "Expiration date/time of the token. Either one of expirationTimeout or expirationDate must be specified, but not both.")
  public String getExpirationDate()
  {
    return FMEServerUtils.formatDateOutput(_expirationDate);
  }

  public Date expirationDate()
  {
    return _expirationDate;
  }

  public void setExpirationDate(String expirationDate)
  {
    // The text is turned into a Date when set, so getExpirationDate returns text re-formatted from
    // that Date, not the string passed in.
    _expirationDate = FMEServerUtils.parseDateInput(expirationDate);
  }

  private String _user;
  private String _name;
  private String _description;
  private Boolean _enabled;
  private Boolean _restricted;
  private Long _expirationTimeout;
  private Date _expirationDate;
}
