/*
 * Builds one connection per engine-manager node in the cluster so that a request can be repeated
 * on every node. The public methods pick the core or configurator endpoint from the application
 * singleton and share one generic loop. That loop asks the internal connection for the node list,
 * reuses the caller's connection for the node matching this host, and asks the factory for the
 * others. Nodes that cannot be connected are left out rather than failing the call, so the result
 * may be shorter than the node list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FaultTolerantUtils
{
    public static List<CoreConnection> connectToAllCoreNodes(AnonymousCoreConnection internalConn,
                                                       CoreConnection conn,
                                                       IConnectionFactory factory) throws FMEServerException
    {
        Application app = Application.getSingleton();
        // Core endpoint from the application's endpoint configuration; the configurator variant
        // below differs only in this choice.
        return connectToAllNodes(internalConn, conn, app.endpoints.core, factory);
    }

    public static List<ConfigConnection> connectToAllConfigNodes(AnonymousCoreConnection internalConn,
                                                                ConfigConnection conn,
                                                                IConnectionFactory factory) throws FMEServerException
    {
        Application app = Application.getSingleton();
        return connectToAllNodes(internalConn, conn, app.endpoints.configurator, factory);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractConnection> List<T> connectToAllNodes(AnonymousCoreConnection internalConn,
                                        T conn,
                                        EndpointConfiguration.Endpoint endpoint,
                                        IConnectionFactory factory) throws FMEServerException
    {
        Application app = Application.getSingleton();

        List<T> connections = new ArrayList<T>();
        // The node lookup sits outside the try, so a failure there propagates as
        // FMEServerException instead of being skipped.
        for (IFMEEngineManagerNodeInfo engMgr: internalConn.getEngineManagerNodes())
        {
            String nodeName = engMgr.getName();
            // Any exception for one node, including a null node name, is swallowed so the
            // remaining nodes are still tried.
            try
            {
                // Case-insensitive match against the configured host; if no node matches, the
                // caller's conn is not in the result at all.
                if (nodeName.equalsIgnoreCase(app.host))
                {
                    connections.add(conn);
                }
                else
                {
                    // Each remote node gets a fresh connection from the factory for the given
                    // endpoint, in node-list order.
                    connections.add((T) factory.createConnection(nodeName, endpoint));
                }
            } catch (Exception e)
            {
                // nodes that cannot be connected to are skipped
            }
        }

        return connections;
    }

    /**
     * Lists node names in the order the internal connection returns them, without connecting;
     * names are not deduplicated.
     */
    public static List<String> getEngineManagerNodeNames(AnonymousCoreConnection internalConn) throws FMEServerException
    {
        List<String> nodeNames = new ArrayList<String>();
        for (IFMEEngineManagerNodeInfo engMgr: internalConn.getEngineManagerNodes())
        {
            nodeNames.add(engMgr.getName());
        }

        return nodeNames;
    }
}
