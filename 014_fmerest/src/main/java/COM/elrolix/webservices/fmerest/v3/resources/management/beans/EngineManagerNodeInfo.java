/*
 * Wraps one engine manager node from the server API in a bean that the marshaling layer writes out
 * as engineManagerNodeInfo. Getters carry the API documentation text. The package-private
 * constructor reads each value from the source once. There are no setters, so an instance never
 * changes after construction. Instances are built inside this package, as
 * EngineManagerNodeInfoPaginationContainer.generate does for each node in a list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

@Marshal(name = "engineManagerNodeInfo")
public class EngineManagerNodeInfo {
  private String name_;
  private Date lastModifiedDate_;
  private Date expiryDate_;
  private String status_;
  private int timeout_;
  private long expiry_;
  private boolean isLeader_;
  private int numEngines_;
  private String currentJobRouterQueueNodeName_;
  private String currentJobQueueQueueNodeName_;

  /**
   * Package-private, so only classes in this package can build one. A null argument throws
   * NullPointerException at the first getter call.
   */
  EngineManagerNodeInfo(IFMEEngineManagerNodeInfo engineManagerNodeInfo) {
    name_ = engineManagerNodeInfo.getName();
    // The source's getModifiedDate value is exposed under the different property name
    // lastModifiedDate.
    lastModifiedDate_ = engineManagerNodeInfo.getModifiedDate();
    expiryDate_ = engineManagerNodeInfo.getExpiryDate();
    status_ = engineManagerNodeInfo.getStatus();
    timeout_ = engineManagerNodeInfo.getTimeout();
    // expiry_ and expiryDate_ come from separate source getters. Nothing here checks that they
    // agree, so each getter reports exactly what the source returned.
    expiry_ = engineManagerNodeInfo.getExpiry();
    isLeader_ = engineManagerNodeInfo.isLeader();
    // Only the standard engine count is read, so getNumEngines reports getNumStandardEngines.
    numEngines_ = engineManagerNodeInfo.getNumStandardEngines();
    currentJobRouterQueueNodeName_ = engineManagerNodeInfo.getCurrentJobRouterQueueNodeName();
    currentJobQueueQueueNodeName_ = engineManagerNodeInfo.getCurrentJobQueueQueueNodeName();
  }

  @ApiModelProperty(value = "Name of the engine manager node.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Last modified date of the engine manager node.", required = true)
  public Date getLastModifiedDate() {
    return lastModifiedDate_;
  }

  @ApiModelProperty(value = "Expiry date of the engine manager node.", required = true)
  public Date getExpiryDate() {
    return expiryDate_;
  }

  @ApiModelProperty(value = "Status of the engine manager node.", required = true)
  public String getStatus() {
    return status_;
  }

  @ApiModelProperty(value = "Expiry timeout of the engine manager node, in milliseconds.", required = true)
  public int getTimeout() {
    return timeout_;
  }

  @ApiModelProperty(value = "Expiry date of the engine manager node, in milliseconds.", required = true)
  public long getExpiry() {
    return expiry_;
  }

  @ApiModelProperty(value = "Whether this engine manager node is the leader node.", required = true)
  public boolean getIsLeader() {
    return isLeader_;
  }

  @ApiModelProperty(value = "Number of standard engines associated with this engine manager node.", required = true)
  public int getNumEngines() {
    return numEngines_;
  }

  @ApiModelProperty(value = "Current queue node name that job router is connected to.", required = true)
  public String getCurrentJobRouterQueueNodeName() {
    return currentJobRouterQueueNodeName_;
  }

  @ApiModelProperty(value = "Current queue node name that the job queue is connected to.", required = true)
  public String getCurrentJobQueueQueueNodeName() {
    return currentJobQueueQueueNodeName_;
  }

}
