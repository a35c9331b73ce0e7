/*
 * Serves the engine list for one engine manager node or for all core nodes, choosing the source
 * from the optional node name. With no name, it gathers engines and counts from every core
 * connection it obtains. The local host's name uses the injected connection. Any other name is
 * first checked against the known node list, and then a connection to that node is created. Each
 * branch wraps the engines and their count in an EnginesPaginationContainer.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.FaultTolerantUtils;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.EnginesPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Contains logic for resources related to an FME Engines list.
 */
@Api(value="", description="FME Engines")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class EnginesResource
{
    @GET
    @ApiOperation(value="Display FME Engines", notes="Retrieves information on all engines currently installed and running on the FME Server instance.", response=EnginesPaginationContainer.class)
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The engine manager node does not exist.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The list of FME engines is rendered in the response body.")
    })
    public
    Response list(
        @ApiParam("If specified, engines currently running on the engine manager node will be returned.")
        @QueryParam("engineManagerNodeName") String engineManagerNodeName,
        @Context IConnectionFactory factory,
        @Context AnonymousCoreConnection internalConn) throws FMEServerException
    {
        // Host name of the node serving this request, compared below to decide whether the named
        // node is the local one.
        String thisHost = Application.getSingleton().host;

        if (engineManagerNodeName == null) {
            List<IFMEEngine> engines = new ArrayList<IFMEEngine>();
            long numEngines = 0;
            // Engines are concatenated and counts summed across the connections returned here. For
            // example, if two nodes report 3 and 2 engines, the list holds all five and numEngines
            // is 5.
            List<CoreConnection> core_conns = FaultTolerantUtils.connectToAllCoreNodes(internalConn, conn, factory);
            for (CoreConnection currConn: core_conns) {
                engines.addAll(currConn.getFMEEngines(null));
                numEngines += currConn.getNumFMEEngines(null);
            }
            return Response.ok(EnginesPaginationContainer.create(engines, numEngines)).build();
        }
        else if (engineManagerNodeName.equalsIgnoreCase(thisHost)) {
            return Response.ok(EnginesPaginationContainer.create(conn.getFMEEngines(null), conn.getNumFMEEngines(null))).build();
        }
        else {
            // Unlike the local check, contains compares names exactly, so a name passes only if it
            // matches a listed node name in case as well.
            List<String> nodeNames = FaultTolerantUtils.getEngineManagerNodeNames(internalConn);
            if (!nodeNames.contains(engineManagerNodeName)) {
                throw new NotFoundException(MessageFormat.format("The engine manager node \"{0}\" does not exist", engineManagerNodeName), engineManagerNodeName);
            }
            // The factory builds a connection to the named node's core endpoint, and its result is
            // cast to CoreConnection.
            CoreConnection anotherCoreConn = (CoreConnection) factory.createConnection(engineManagerNodeName, Application.getSingleton().endpoints.core);
            return Response.ok(EnginesPaginationContainer.create(anotherCoreConn.getFMEEngines(null), anotherCoreConn.getNumFMEEngines(null))).build();
        }
    }

    /**
     * Connection to the local core, injected by the JAX-RS runtime. It serves the local-host
     * branch directly and is also passed to connectToAllCoreNodes.
     */
    @Context private CoreConnection conn;
}
