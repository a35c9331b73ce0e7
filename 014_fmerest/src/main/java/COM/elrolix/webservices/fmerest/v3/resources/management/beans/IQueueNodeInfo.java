/*
 * Declares the name, host and port accessors shared by QueueNodeInfo and MutableQueueNodeInfo,
 * with API documentation on each.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import com.wordnik.swagger.annotations.ApiModelProperty;

public interface IQueueNodeInfo {
  @ApiModelProperty(value = "Name of the queue node.", required = true)
  String getName();

  @ApiModelProperty(value = "Host of the queue node.", required = true)
  String getHost();

  @ApiModelProperty(value = "Port of the queue node.", required = true)
  int getPort();
}
