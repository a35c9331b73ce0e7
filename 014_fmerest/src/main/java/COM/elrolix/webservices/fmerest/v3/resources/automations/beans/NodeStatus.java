/*
 * Converts an automation node status from the server API into a REST bean marshalled as
 * nodeStatus. create copies the message and calls the private convert to map the API type constant
 * onto the local NodeStatusType constant of the same name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomationNodeStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "nodeStatus")
public class NodeStatus {

  //<editor-fold defaultstate="collapsed" desc="Properties">
  @ApiModelProperty(value = "The status of the automation node", required = true)
  public NodeStatusType type;
  @ApiModelProperty(value = "Message describing the status of the automation node", required = true)
  public String message;

  enum NodeStatusType {

    Valid, Invalid, Error
  };
  //</editor-fold>

  public static NodeStatus create(IFMEAutomationNodeStatus original) {
    final NodeStatus ret = new NodeStatus();
    ret.type = convert(original.getType());
    ret.message = original.getMessage();

    return ret;
  }

  private static NodeStatusType convert(IFMEAutomationNodeStatus.Type type) {
    switch (type) {
      case Valid:
        return NodeStatusType.Valid;
      case Invalid:
        return NodeStatusType.Invalid;
      case Error:
        return NodeStatusType.Error;
      default:
        // A constant not matched by the cases above is rejected with IllegalArgumentException
        // rather than mapped to null. A null type never gets here, because a switch on null throws
        // NullPointerException.
        throw new IllegalArgumentException();
    }

  }
}
