/*
 * Shared read-only view of a stored server app, used as the base of the full, internal and summary
 * response beans. The constructor copies each setting from an IFMEServerApp once into final
 * fields, so later changes to that object do not reach the bean's strings and flags. The getters
 * then expose those copies, turning the two dates into text on each call. Only the token's name is
 * carried here; the token value, owner, roles, parameters and styling are added by the subclasses
 * that need them.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

@Marshal(name="serverApp")
public abstract class BaseServerApp
{
  /**
   * Reads from app without a null check, so app must be non-null; every field is final and is
   * assigned exactly once here.
   */
  public BaseServerApp(IFMEServerApp app)
  {
    _name = app.getName();
    _description = app.getDescription();
    _repository = app.getRepository();
    _workspace = app.getWorkspace();
    _service = app.getService();
    // The app's getToken supplies the token's name, which getTokenName reports; the token value
    // itself is read only by InternalServerApp.
    _tokenName = app.getToken();
    _expirationDate = app.getExpirationDate();
    _enabled = app.getIsEnabled();
    _lastSaveDate = app.getLastSaveDate();
    _lastSaveUser = app.getLastSaveUser();
    _sharable = app.isShareable();
    _requireAuth = app.requireAuthentication();
    _runImmediately = app.runImmediately();
  }
  
  @ApiModelProperty(value = "Server App name.", required = true)
  public String getName()
  {
    return _name;
  }
  
  @ApiModelProperty("Server App description.")
  public String getDescription()
  {
    return _description;
  }

  @ApiModelProperty(value = "Repository containing the workspace to run.", required = true)
  public String getRepository()
  {
    return _repository;
  }

  @ApiModelProperty(value = "Workspace to run.", required = true)
  public String getWorkspace()
  {
    return _workspace;
  }

  @ApiModelProperty(value = "Service used to run the workspace.", required = true)
  public String getService()
  {
    return _service;
  }
  
  @ApiModelProperty(value="Name of the token used to run the workspace.", required = true)
  public String getTokenName()
  {
    return _tokenName;
  }
  
  @ApiModelProperty(value="Expiration date/time of the token.", required = true)
  public String getExpirationDate()
  {
    // The stored Date is formatted on every call, so the marshalled value is text rather than a
    // date object; getLastSaveDate uses the same helper.
    return FMEServerUtils.formatDateOutput(_expirationDate);
  }
  
  @ApiModelProperty(value="Whether the token is enabled.", required = true)
  public boolean getEnabled()
  {
    // This flag is the token's enabled state, copied with the rest of the app settings rather than
    // read from a token object.
    return _enabled;
  }

  @ApiModelProperty(value = "Date/time when the Server App was last saved.", required = true)
  public String getLastSaveDate()
  {
    return FMEServerUtils.formatDateOutput(_lastSaveDate);
  }

  @ApiModelProperty(value = "User that last saved the Server App.", required = true)
  public String getLastSaveUser()
  {
    return _lastSaveUser;
  }

  @ApiModelProperty(value = "Whether the Server App is sharable or not", required = true)
  public boolean getSharable()
  {
    return _sharable;
  }
 
  @ApiModelProperty(value = "Whether the Server App requires user authentication to run.", required = true)
  public boolean getRequireAuth()
  {
    return _requireAuth;
  }
 
  @ApiModelProperty(value = "Whether the Server App runs immediately without showing the parameter form or description.", required = true)
  public boolean getRunImmediately()
  {
    return _runImmediately;
  }
  
  private final String _name;
  private final String _description;
  private final String _repository;
  private final String _workspace;
  private final String _service;
  private final String _tokenName;
  /**
   * Kept as a Date and turned into text only by the getter, so the field holds the value as the
   * app gave it.
   */
  private final Date _expirationDate;
  private final boolean _enabled;
  private final Date _lastSaveDate;
  private final String _lastSaveUser;
  private final boolean _sharable;
  private final boolean _requireAuth;
  private final boolean _runImmediately;
}
