/*
 * Holds one health result: a healthy flag, annotated @Hide for marshaling, and a status text,
 * built either from a server IFMEHealthInfo or from given values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.healthcheck.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name = "healthInfo")
public class HealthInfo
{
  @Hide
  public boolean isHealthy;
  public String status;

  public HealthInfo(IFMEHealthInfo healthInfo)
  {
    this.isHealthy = healthInfo.isHealthy();
    this.status = healthInfo.getStatus();
  }

  public HealthInfo(boolean isHealthy, String status)
  {
    this.isHealthy = isHealthy;
    this.status = status;
  }

  public String textResponse()
  {
    // A null status prints as "status: null" through string concatenation.
    return "status: " + status;
  }
}
