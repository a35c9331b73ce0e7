/*
 * Holds one deployment node's name, description, host and two admin port numbers. The
 * constructor's camel-case port arguments are stored in the all-lower-case fields coreadminport
 * and engineadminport.
 */
package COM.elrolix.fmeserver.dataaccess.deployments.models;

public class DeploymentNodeJdbc {

  public final String name;
  public final String description;
  public final String host;
  public final int coreadminport;
  public final int engineadminport;

  public DeploymentNodeJdbc(
      final String name,
      final String description,
      final String host,
      final int coreAdminPort,
      final int engineAdminPort) {
    this.name = name;
    this.description = description;
    this.host = host;
    coreadminport = coreAdminPort;
    engineadminport = engineAdminPort;
  }
}
