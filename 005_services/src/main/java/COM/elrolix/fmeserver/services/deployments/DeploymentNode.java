/*
 * Service-side view of a deployment node, holding its name, description, host and two admin ports
 * in final fields; toService copies a storage row into it field by field.
 */
package COM.elrolix.fmeserver.services.deployments;

import COM.elrolix.fmeserver.dataaccess.deployments.models.DeploymentNodeJdbc;

public class DeploymentNode {
	public DeploymentNode(String name_, String description_, String host_, int coreAdminPort_, int engineAdminPort_) {
		name = name_;
		description = description_;
		host = host_;
		coreAdminPort = coreAdminPort_;
		engineAdminPort = engineAdminPort_;
	}

	public static DeploymentNode toService(DeploymentNodeJdbc node) {
		// DeploymentsService reaches a node's process session through host together with the
		// engine admin port.
		return new DeploymentNode(node.name, node.description, node.host, node.coreadminport, node.engineadminport);
	}

	final public String name;
	final public String description;
	final public String host;
	final public int coreAdminPort;
	final public int engineAdminPort;
}
