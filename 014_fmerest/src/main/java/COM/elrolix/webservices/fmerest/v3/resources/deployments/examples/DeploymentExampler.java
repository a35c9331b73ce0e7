/*
 * Supplies example request bodies for deployment operations, producing one only when the data type
 * is ProcessConfig. After injection, constructor opens a NodeConnection to the first node that the
 * deployment connection reports. createEntity later hands that connection to the shared
 * EntityFactory, asks it to build an engine-type ProcessConfig, and unwraps reflective invocation
 * failures.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.webservices.fmerest.v3.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.EntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

public class DeploymentExampler extends AbstractRequestEntityExampleGenerator
{
  @Context
  private DeploymentConnection dconn;
  private NodeConnection       nconn;

  @Context
  private INodeConnectionFactory nodefact;

  @Context
  private EntityFactory factory;

  @SuppressWarnings("unused")
  @PostConstruct
  void constructor() throws FMEServerException
  {
    final List<IFMEServerNodeInfo> infos = dconn.getNodeInfos(null);

    if (infos != null && !infos.isEmpty())
    {
      // Only the first node in iteration order is used, and its host and engine admin port define
      // the connection; with no nodes, nconn stays null.
      final IFMEServerNodeInfo node = infos.iterator().next();

      nconn = nodefact.createConnection(node.getHost(), node.getEngineAdminPort());
    }
  }

  @Override
  protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException
  {
    try
    {
      if (!ProcessConfig.class.equals(cDataType))
      {
        // *** Returning null indicates we do not have a better or alternate implementation for this type.
        return null;
      }

      // These fields are set on the injected factory before each create call, so they remain set
      // on that factory after this method returns.
      factory.conn = nconn;
      factory.type = ProcessType.engine;

      return factory.create(cDataType, null);
    }
    catch (InvocationTargetException e)
    {
      // A wrapped FMEServerException is rethrown unchanged so callers see the server error; any
      // other cause is wrapped in an unchecked RuntimeException.
      if (e.getTargetException() instanceof FMEServerException)
      {
        throw (FMEServerException) e.getTargetException();
      }
      else
        throw new RuntimeException(e.getTargetException());
    }
  }

  public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
  {
    return new String[0][];
  }
}
