/*
 * Callback contract that Node beans use to query, add and remove a node name in the deployment's
 * registered-node list.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.FMEServerException;

/*
 * Object interface for deployment node (de)registration operations.
 */
public interface INodeRegistrar {
    /**
     * Each operation takes the node's name as its key, and all three may throw FMEServerException.
     */
    public void registerNode(String sName) throws FMEServerException;
    public void deregisterNode(String sName) throws FMEServerException;
    public boolean isNodeRegistered(String sName) throws FMEServerException;
}
