package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractGenericConnection;

import java.util.List;
import java.util.Map;

/**
 * Forwards every call to the deployment session held by the generic base class. The base class is
 * typed with IFMEServerDeploymentSession, so getSession returns that type and the deployment calls
 * need no cast.
 */
public class DeploymentConnection extends AbstractGenericConnection<IFMEServerDeploymentSession> {

    public DeploymentConnection(IFMEServerDeploymentSession session) {
        super(session);
    }

    /**
     * @see IFMEServerDeploymentSession#getDeploymentInfo()
     *
     * @return
     * @throws FMEServerException
     */
    public IFMEServerDeploymentInfo getDeploymentInfo() throws FMEServerException{
        return super.getSession().getDeploymentInfo();
    }

    /**
     * @see IFMEServerDeploymentSession#nodeExists(String)
     *
     * @param name
     * @return
     * @throws FMEServerException
     */
    public boolean nodeExists(String name) throws FMEServerException{
        // nodeExists and isNodeRegistered are separate session calls on the same name. This class
        // does not relate the two answers, so callers must not treat one as implying the other.
        return super.getSession().nodeExists(name);
    }

    /**
     * @see IFMEServerDeploymentSession#getNodeInfos(Map)
     *
     * @param directives
     * @return
     * @throws FMEServerException
     */
    public List<IFMEServerNodeInfo> getNodeInfos(Map<String, String> directives) throws FMEServerException{
        return super.getSession().getNodeInfos(directives);
    }

    /**
     * @see IFMEServerDeploymentSession#getNumNodes(Map)
     *
     * @param directives
     * @return
     * @throws FMEServerException
     */
    public long getNumNodes(Map<String, String> directives) throws FMEServerException{
        return super.getSession().getNumNodes(directives);
    }

    /**
     * @see IFMEServerDeploymentSession#getNodeInfo(String)
     *
     * @param name
     * @return
     * @throws FMEServerException
     */
    public IFMEServerNodeInfo getNodeInfo(String name) throws FMEServerException{
        return super.getSession().getNodeInfo(name);
    }

    /**
     * @see IFMEServerDeploymentSession#addNode(IFMEServerNodeInfo)
     *
     * @param node
     * @throws FMEServerException
     */
    public void addNode(IFMEServerNodeInfo node) throws FMEServerException{
        super.getSession().addNode(node);
    }

    /**
     * @see IFMEServerDeploymentSession#removeNode(String)
     *
     * @param name
     * @return
     * @throws FMEServerException
     */
    public boolean removeNode(String name) throws FMEServerException{
        // removeNode and deregisterNode both report their outcome as a boolean rather than
        // throwing on every failure, and that value is returned unchanged.
        return  super.getSession().removeNode(name);
    }

    /**
     * @see IFMEServerDeploymentSession#isNodeRegistered(String)
     *
     * @param name
     * @return
     * @throws FMEServerException
     */
    public boolean isNodeRegistered(String name) throws FMEServerException{
        return super.getSession().isNodeRegistered(name);
    }

    /**
     * @see IFMEServerDeploymentSession#registerNode(String)
     *
     * @param name
     * @throws FMEServerException
     */
    public void registerNode(String name) throws FMEServerException {
        super.getSession().registerNode(name);
    }

    /**
     * @see IFMEServerDeploymentSession#deregisterNode(String)
     *
     * @param name
     * @return
     * @throws FMEServerException
     */
    public boolean deregisterNode(String name) throws FMEServerException{
        return  super.getSession().deregisterNode(name);
    }


    /**
     * @see IFMEServerDeploymentSession#createServerNodeInfo(String, String, String, int, int)
     *
     * @param name
     * @param description
     * @param host
     * @param coreAdminPort
     * @param engineAdminPort
     * @return
     */
    public IFMEServerNodeInfo createServerNodeInfo(final String name,
                                                   final String description,
                                                   final String host,
                                                   final int coreAdminPort,
                                                   final int engineAdminPort) {
        // Only builds a node description. Unlike the other methods it declares no
        // FMEServerException, and its result is the type that addNode accepts. Both ports are
        // passed through as given, with no range check here.
        return getSession().createServerNodeInfo(name, description, host, coreAdminPort, engineAdminPort);
    }

}
