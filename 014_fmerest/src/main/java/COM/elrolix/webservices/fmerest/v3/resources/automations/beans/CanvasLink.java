/*
 * Bean for one link between two canvas components. Each id is kept as a UUID string and parsed
 * back when the link is rebuilt.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.FMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.UUID;

@Marshal(name="link")
public class CanvasLink
{
  @ApiModelProperty(value = "Link ID", required = true)
  public String id;

  @ApiModelProperty(value = "Source component ID", required = true)
  public String fromId;

  @ApiModelProperty(value = "Target component ID", required = true)
  public String toId;

  /**
   * All three UUIDs are rendered with toString, so any of them being null on the source throws
   * NullPointerException.
   */
  static CanvasLink create(IFMEAutomationLink original)
  {
    CanvasLink link = new CanvasLink();
    link.id = original.getId().toString();
    link.fromId = original.getFromId().toString();
    link.toId = original.getToId().toString();
    return link;
  }
  
  /**
   * Each string goes through CoreConnection.toUuid, which declares FMEServerException, so an id
   * that cannot be converted ends the whole canvas commit.
   */
  IFMEAutomationLink original() throws FMEServerException
  {
    UUID id = CoreConnection.toUuid(this.id);
    UUID fromId = CoreConnection.toUuid(this.fromId);
    UUID toId = CoreConnection.toUuid(this.toId);
    return new FMEAutomationLink(id, fromId, toId);
  }

}
