/*
 * Exposes REST endpoints that list, start and stop FME Server processes on one node, at three
 * scopes: every process, every process of one type (under /type/{type}), or one process by name
 * (under /named/{process}). Each handler passes its work to the shared NodeConnection in conn and
 * wraps the result in ProcInfo or ProcInfoList beans for JSON output. Start and stop calls return
 * 202 Accepted as soon as the request has been passed on, so callers poll the GET endpoints to see
 * the resulting state. The three start and three stop overloads are told apart only by HTTP method
 * and path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcInfo;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessType;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections.ProcInfoList;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.Response.Status.ACCEPTED;

@Produces({ "application/json" })
@Api(value = "", description = "Control Processes")
public class ProcessInstancesResource {

    // Every handler calls through this connection and none of them sets it, so it must be assigned
    // before any request reaches this resource; otherwise each handler fails with a
    // NullPointerException.
    NodeConnection conn;
    Node node;


//
// PROCESS TYPE METHODS
//

    @ApiOperation(value = "List Process Statuses by Process Type",
            notes = "Query the runtime status of all FME Server processes of the specified type defined on this node.",
            response = ProcInfo.class, responseContainer = "List")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  Process status information is rendered in the response for the requested processes."),
            @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")
    })
    @GET
    @Path("/type/{type}")
    public Response list(@ApiParam(value = "The type of process to filter the list of processes by.  Currently only 'engine' process types are supported.") @PathParam("type") ProcessType type) throws FMEServerException {
        // The type check runs before any connection call, so a rejected type never reaches the
        // server; the annotations document this case as a 501 response.
        NodeResource.assertEngineTypeOnly(type);
        // For the only accepted value, engine maps to FMEProcessType.ENGINE, and the list holds
        // only the processes the connection returns for that type.
        return Response.ok(ProcInfoList.create(conn.getProcessInfosByType(type.toFMEType()))).build();
    }


    @ApiOperation(value = "Start All Processes of a Type",
            notes = "Starts all FME Server processes of the specified type.")
    @ApiResponses({
            @ApiResponse(code = 202, message = "Accepted.  All processes of the specified type are starting."),
            @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")
    })
    @POST
    @Path("/type/{type}")
    public Response start(@ApiParam(value = "The type of processes to start.  Currently only 'engine' process types are supported.") @PathParam("type") ProcessType type, @Context URIBuilder urib) throws FMEServerException {
        // Same guard as in list; if it throws, no process is started.
        NodeResource.assertEngineTypeOnly(type);
        // This is a request only; the 202 below does not mean the processes are already running.
        conn.startProcessesByType(type.toFMEType());
        return Response.status(ACCEPTED).build();
    }


    @ApiOperation(value = "Stop All Processes of a Type",
            notes = "Stops all FME Server processes of the specified type that are currently running.")
    @ApiResponses({
            @ApiResponse(code = 202, message = "Accepted.  All processes of the specified type are stopping."),
            @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")
    })
    @DELETE
    @Path("/type/{type}")
    public Response stop(@ApiParam(value = "The type of processes to stop.  Currently only 'engine' process types are supported.") @PathParam("type") ProcessType type) throws FMEServerException {
        NodeResource.assertEngineTypeOnly(type);
        // Same as start: the 202 only confirms the stop request was issued, not that the processes
        // have exited.
        conn.stopProcessesByType(type.toFMEType());
        return Response.status(ACCEPTED).build();
    }


//
// MANAGE EACH PROCESS BY NAME
//

    @ApiOperation(value = "Start Process",
            notes = "Start an FME Server process by name.",
            response = ProcInfo.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "Accepted.  Process is starting, details are rendered in the response."),
            @ApiResponse(code = 404, message = "The process is not defined.")
    })
    @POST
    @Path("/named/{process}")
    public Response start(@ApiParam(value = "Name of a process to start.  It must be defined on the node.") @PathParam("process") String sProcessName, @Context URIBuilder urib) throws FMEServerException {

        // Ensure process exists
        if( !conn.processConfigExists(sProcessName)) {
            throw new NotFoundException(MessageFormat.format("Cannot start process named \"{0}\" because the definition doesn't exist.", sProcessName), sProcessName);
        }

        // Engage!
        conn.startProcess(sProcessName);

        // Render
        IFMEProcessInfo pi = conn.getProcessInfo(sProcessName);  // Inquire
        // The Location header comes from urib.created("") with any "name" query parameter removed,
        // and the body carries the status snapshot taken above.
        return Response.status(ACCEPTED)
                .location(urib.created("").stripQueryParams("name").build())
                .entity(ProcInfo.create(pi))
                .build();
    }


    @ApiOperation(value = "Process Status",
            notes = "Query the runtime status of a process that is defined for this node.",
            response = ProcInfo.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  Process status information is rendered in the response."),
            @ApiResponse(code = 404, message = "The process is not defined.")
    })
    @GET
    @Path("/named/{process}")
    public Response get(@ApiParam(value = "Name of process to query.  This must be defined on the node.") @PathParam(value = "process") String sProcessName) throws FMEServerException {
        // Unlike start and stop, there is no separate existence check; an unknown name is detected
        // from the returned info instead.
        final IFMEProcessInfo fpi = conn.getProcessInfo(sProcessName);

        // ProcInfo.create returns null for a null info, so this null test is what produces the 404
        // when the connection has no info for the name.
        ProcInfo pi = ProcInfo.create(fpi);
        if( pi == null ) {
            throw new NotFoundException(MessageFormat.format("Could not locate a process definition named \"{0}\"", sProcessName), sProcessName);
        }
        return Response.ok(pi).build();
    }


    @ApiOperation(value = "Stop Process",
            notes = "Stops an FME Server process.")
    @ApiResponses({
            @ApiResponse(code = 202, message = "Success.  The process is stopping."),
            @ApiResponse(code = 404, message = "Attempted to stop an undefined process.")
    })
    @DELETE
    @Path("/named/{process}")
    public Response stop(@ApiParam(value = "Name of process to stop.  The process must be defined on this node.") @PathParam("process") String sProcessName) throws FMEServerException {

        // Ensure process exists
        if( !conn.processConfigExists(sProcessName)) {
            throw new NotFoundException(MessageFormat.format("Cannot stop process named \"{0}\" because the definition doesn't exist.", sProcessName), sProcessName);
        }

        // Engage!
        conn.stopProcess(sProcessName);
        // No status body is returned here, unlike the named start; callers use the GET endpoint to
        // follow the shutdown.
        return Response.status(ACCEPTED).build();
    }


//
// MANAGE ALL
//

    @ApiOperation(value = "Start All Processes",
            notes = "Start all FME Server processes.")
    @ApiResponses(
            @ApiResponse(code = 202, message = "Accepted.  All processes are starting.")
    )
    @POST
    public Response start() throws FMEServerException {
        // The root POST has no path, so it acts on every process on the node with no type filter.
        conn.startProcesses();
        return Response.status(ACCEPTED).build();
    }


    @ApiOperation(value = "List Process Statuses",
            notes = "Query the runtime status of all processes.",
            response = ProcInfo.class, responseContainer = "List")
    @ApiResponses(
            @ApiResponse(code = 200, message = "Success.  Process status information is rendered in the response for all processes.")
    )
    @GET
    public Response list() throws FMEServerException {
        // Same list shape as the typed list, but no type check is applied, so system processes
        // appear here too.
        return Response.ok(ProcInfoList.create(conn.getProcessInfos())).build();
    }


    @ApiOperation(value = "Stop All Processes",
            notes = "Stops all FME Server processes currently running.")
    @ApiResponses(
            @ApiResponse(code = 202, message = "Accepted.  All processes are stopping.")
    )
    @DELETE
    public Response stop() throws FMEServerException {
        // Requests a stop for every running process on the node, whatever its type, and returns
        // without waiting.
        conn.stopProcesses();
        return Response.status(ACCEPTED).build();
    }


}
