/*
 * Read-only bean for one recorded system event, copied once from an IFMESystemEventInfo. The id,
 * configuration name, header map, body and finish time are stored in the constructor and exposed
 * through getters, with no setters.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.event.IFMESystemEventInfo;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Map;

@Marshal(name = "systemeventinfo")
public class SystemEventInfo {

  private long id_;
  private String name_;
  private Map<String, String> header_;
  private String body_;
  private Date dateFinished_;

  public SystemEventInfo(IFMESystemEventInfo event) {
    id_ = event.getID();
    name_ = event.getName();
    // Keeps the header map reference that the source returns, without copying it.
    header_ = event.getHeader();
    body_ = event.getBody();
    dateFinished_ = event.getDateFinished();
  }

  @CharCase(CharacterCase.LowerCase)
  @ApiModelProperty(value = "Unique identifier for this event", required = true)
  public long getID() {
    return id_;
  }

  @ApiModelProperty(value = "Name of the event configuration.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Header of the event.", required = true)
  public Map<String, String> getHeader() {
    return header_;
  }

  @ApiModelProperty(value = "Body of the event.", required = true)
  public String getBody() {
    return body_;
  }

  /**
   * The finish time is held as a Date and turned into a String by FMEServerUtils.formatDateOutput
   * on each call, so the output format is decided there and not in this bean.
   */
  @ApiModelProperty(value = "Date/time when the system event was finished.", required = true)
  public String getDateFinished() {
    return FMEServerUtils.formatDateOutput(dateFinished_);
  }
}
