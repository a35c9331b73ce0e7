/*
 * Holds version control settings for "versioncontrol" output: the remote repository URL, a token
 * field and the enabled flag, all set from an IFMEVersionControl. The create factory maps a null
 * source to null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans;

import COM.elrolix.fmeserver.api.IFMEVersionControl;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A specific version control settings
 */
@ApiModel(value = "Version Control", description = "Version control settings")
@Marshal(name = "versioncontrol")
public class VersionControl {
  private String remoteUrl_;
  private String remoteToken_;
  private boolean isEnabled_;

  public VersionControl(){
  }

  /**
   * Needs a non-null source; a null one throws a NullPointerException at the first getter call.
   */
  public VersionControl(IFMEVersionControl original) {
    remoteUrl_ = original.getRemoteUrl();
    // the stored token is never passed on
    remoteToken_ = "";
    isEnabled_ = original.isEnabled();
  }

  public static VersionControl create(IFMEVersionControl original) {
    return original == null ? null : new VersionControl(original);
  }

  @ApiModelProperty(value = "URL of the remote Git repository", required = true)
  public String getRemoteUrl() {
    return remoteUrl_;
  }

  @ApiModelProperty(value = "Access token for remote Git repository", required = true)
  public String getRemoteToken() {
    return remoteToken_;
  }

  @ApiModelProperty(value = "Indicates if version control is enabled or disabled", required = true)
  public boolean getIsEnabled() {
    return isEnabled_;
  }

}
