/*
 * Settable implementation of IQueueNodeInfo, marshaled as mutableQueueNodeInfo. Name and host
 * start null and port starts at 0 until the setters run. It has no active flag or failover order.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name = "mutableQueueNodeInfo")
public class MutableQueueNodeInfo implements IQueueNodeInfo {
  private String name_;
  private String host_;
  private int port_;

  @Override
  public String getName() {
    return name_;
  }

  public void setName(String name) {
    name_ = name;
  }

  @Override
  public String getHost() {
    return host_;
  }

  public void setHost(String host) {
    host_ = host;
  }

  @Override
  public int getPort() {
    return port_;
  }

  public void setPort(int port) {
    port_ = port;
  }
}
