/*
 * Callback through which a Node bean reads and changes a node's registration by node name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface INodeRegistrar {
    void registerNode(String sNodeName) throws FMEServerException;

    void deregisterNode(String sNodeName) throws FMEServerException;

    boolean isNodeRegistered(String sNodeName) throws FMEServerException;
}
