/*
 * Read-only snapshot of a server queue node, marshaled as queueNodeInfo. It adds the active flag
 * and failover order to the name, host and port from IQueueNodeInfo. The constructor reads every
 * value once, and each getter returns the stored value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "queueNodeInfo")
public class QueueNodeInfo implements IQueueNodeInfo {
  private String name_;
  private String host_;
  private int port_;
  private boolean isActive_;
  private int failoverOrder_;

  /**
   * Public, unlike the EngineManagerNodeInfo constructor, so code outside this package can build
   * one. A null argument throws NullPointerException at getName.
   */
  public QueueNodeInfo(IFMEQueueNodeInfo queueNodeInfo) {
    name_ = queueNodeInfo.getName();
    host_ = queueNodeInfo.getHost();
    port_ = queueNodeInfo.getPort();
    isActive_ = queueNodeInfo.getIsActive();
    failoverOrder_ = queueNodeInfo.getFailoverOrder();
  }

  @Override
  public String getName() {
    return name_;
  }

  @Override
  public String getHost() {
    return host_;
  }

  @Override
  public int getPort() {
    return port_;
  }

  @ApiModelProperty(value = "Whether this queue node is the active queue.", required = true)
  public boolean getIsActive() {
    return isActive_;
  }

  @ApiModelProperty(value = "The failover order of this queue node.", required = true)
  public int getFailoverOrder() {
    return failoverOrder_;
  }

}
