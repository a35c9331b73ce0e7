/*
 * Name and description pair for one property of a system event message schema, set only by its
 * constructor; SystemEventSchema builds one from each source schema property.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "messageschemaprop")
public class SystemEventMessageSchemaProp {

  private String name_;
  private String description_;

  /**
   * Stores both strings as given, including null.
   */
  public SystemEventMessageSchemaProp(String name, String description) {
    name_ = name;
    description_ = description;
  }

  @ApiModelProperty(value = "Name of the message schema property.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Description of message schema property", required = true)
  public String getDescription() {
    return description_;
  }
}
