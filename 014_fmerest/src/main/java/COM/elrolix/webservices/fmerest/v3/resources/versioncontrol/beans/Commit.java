/*
 * Builds a REST view of one version control commit from an IFMECommit: it copies the message, SHA,
 * committer name and item name, and turns the time into a string with
 * FMEServerUtils.formatDateOutput. The create factory maps a null source to null, and the getters
 * supply the marshaled "commit" output.
 */
package COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A specific version control commit
 */
@ApiModel(value = "Commit", description = "Version control commit")
@Marshal(name = "commit")
public class Commit {
  private String message_;
  private String sha_;
  private String time_;
  private String committerName_;
  private String itemName_;

  /**
   * Leaves every field null, and nothing in this class sets them later.
   */
  public Commit(){
  }

  /**
   * Needs a non-null source, so use create when the source may be null; each value is read once
   * here, so later changes to the source do not show up.
   */
  public Commit(IFMECommit original) {
    message_ = original.getMessage();
    sha_ = original.getSHA();
    time_ = FMEServerUtils.formatDateOutput(original.getTime());
    committerName_ = original.getCommitterName();
    itemName_ = original.getItemName();
  }

  public static Commit create(IFMECommit original) {
    return original == null ? null : new Commit(original);
  }

  @ApiModelProperty(value = "The commit message", required = true)
  public String getMessage() {
    return message_;
  }

  @ApiModelProperty(value = "The commit SHA", required = true)
  public String getSha() {
    return sha_;
  }

  @ApiModelProperty(value = "Time of the commit", required = true)
  public String getTime() {
    return time_;
  }

  @ApiModelProperty(value = "The user name of the committer", required = true)
  public String getCommitterName() {
    return committerName_;
  }

  @ApiModelProperty(value = "Name of item committed", required = true)
  public String getItemName() {
    return itemName_;
  }

}
