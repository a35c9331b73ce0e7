/*
 * Builds example request entities for deployment resources. After injection, the post-construct
 * step asks the deployment connection for node infos and opens a node connection to the first
 * node's host and engine admin port. createEntity then hands that connection to the injected
 * EntityFactory to build an engine-type ProcessConfig example. Only the ProcessConfig data type
 * gets an example, and parameters always returns an empty array.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.webservices.fmerest.v2.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.EntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

public class DeploymentExampler extends AbstractRequestEntityExampleGenerator {

    @Context
    private DeploymentConnection dconn;

    private NodeConnection nconn;

    @Context
    private INodeConnectionFactory nodefact;

    @Context
    private EntityFactory factory;


    @PostConstruct
    void constructor() throws FMEServerException {
        // If no nodes are reported, nconn stays null, and createEntity later passes that null into
        // the factory.
        final List<IFMEServerNodeInfo> infos = dconn.getNodeInfos(null);
        if (infos!=null && !infos.isEmpty()) {
            final IFMEServerNodeInfo node = infos.iterator().next();
            nconn = nodefact.createConnection(node.getHost(), node.getEngineAdminPort());
        }
    }

	@Override
	protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
		try {
            if (!ProcessConfig.class.equals(cDataType))
            	{return null;}
            // These are plain fields on the injected factory, set before create and not reset
            // afterwards, so they remain set on the shared factory.
            factory.conn = nconn;
            factory.type = ProcessType.engine;
            return factory.create(cDataType, null);
        } catch (InvocationTargetException e) {
            // Reflection wraps failures thrown by the factory's target method. An
            // FMEServerException is rethrown unwrapped, and any other cause becomes a
            // RuntimeException.
            if (e.getTargetException() instanceof FMEServerException) {
                throw (FMEServerException)e.getTargetException();
            }
            throw new RuntimeException(e.getTargetException());
        }
	}

	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		return new String[0][];
	}


}
