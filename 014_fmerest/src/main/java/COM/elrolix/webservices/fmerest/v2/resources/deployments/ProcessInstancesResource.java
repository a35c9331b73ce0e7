/*
 * REST resource that starts, stops and reports the runtime status of processes on a node, either
 * by process name, all at once, or filtered by process type. Every operation delegates to the
 * NodeConnection held in conn and wraps what it returns in ProcInfo or ProcInfoList beans for JSON
 * or XML output. Start and stop by name first check that the process configuration exists and
 * raise NotFoundException otherwise. The type-filtered variants first pass the type to
 * NodeResource.assertEngineTypeOnly. Start and stop calls answer 202 Accepted, since the request
 * is only handed to the node, while status queries answer 200.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcInfo;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessType;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections.ProcInfoList;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.URI;
import java.text.MessageFormat;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Produces({ "application/json", "application/xml" })
@Api(
        value     = "",
        description = "Control Processes"
)
public class ProcessInstancesResource {

    //--------------------------------------------------------
    //-- Fields
    //--------------------------------------------------------

    NodeConnection conn;
    Node node;
    
    //--------------------------------------------------------
    //-- Public - Process CRUD 
    //--------------------------------------------------------

    @ApiOperation(
            value = "Start Process",
            notes = "Start an FME Server process by name.",
            response = ProcInfo.class
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Accepted.  Process is starting, details are rendered in the response."
        ),
        @ApiResponse(
                code = 404,
                message = "The process is not defined."
        )
    })
    @POST
    @Path("/named/{process}")
    public Response start(
            @ApiParam("Name of a process to start.  It must be defined on the node.")
                @PathParam("process") String sProcessName,
            @Context URIBuilder urib
    )
            throws FMEServerException {
        // The definition is checked before anything is started, so an unknown name yields a 404
        // NotFoundException carrying the name, and startProcess is never called with it.
        if(! conn.processConfigExists(sProcessName)) {
            throw new NotFoundException(
                MessageFormat.format("Cannot start process named \"{0}\" because the definition doesn't exist.", sProcessName),
                sProcessName);
        }
        
        // The start request comes before the status query, so the returned ProcInfo shows whatever
        // state the node reports after being asked to start.
        conn.startProcess(sProcessName);
        
        // ProcInfo.create returns null when getProcessInfo returns null, so the entity can be null
        // even though the configuration check passed.
        ProcInfo entity = ProcInfo.create(conn.getProcessInfo(sProcessName));
        // The Location header is built from the injected URIBuilder via created(""), with any
        // "name" query parameter stripped from the resulting URI.
        URI uri = urib
                .created("")
                .stripQueryParams("name")
                .build();

        // The response is 202 rather than 200 or 201 because the process is only being started,
        // and the body carries the ProcInfo snapshot taken just above.
        return Response
                .status(Response.Status.ACCEPTED)
                .location(uri)
                .entity(entity).build();
    }

    // Unlike start and stop, this query does not call processConfigExists; a missing process is
    // detected when ProcInfo.create returns null.
    @ApiOperation(
            value = "Process Status",
            notes = "Query the runtime status of a process that is defined for this node.",
            response = ProcInfo.class
    )
    @ApiResponses({
        @ApiResponse(
                code = 200,
                message = "Success.  Process status information is rendered in the response."
        ),
        @ApiResponse(
                code = 404,
                message = "The process is not defined."
        )
    })
    @GET
    @Path("/named/{process}")
    public Response get(
            @ApiParam("Name of process to query.  This must be defined on the node.")
                @PathParam("process") String sProcessName
    )
            throws FMEServerException {
        // A null result from getProcessInfo passes through ProcInfo.create as null, and the check
        // below turns that into a 404.
        ProcInfo entity = ProcInfo.create(conn.getProcessInfo(sProcessName));

        if(entity == null)
            throw new NotFoundException(
                MessageFormat.format("Could not locate a process definition named \"{0}\"", sProcessName),
                sProcessName
            );

        return Response.ok(entity).build();
    }

    @ApiOperation(
            value = "List Process Statuses",
            notes = "Query the runtime status of all processes.",
            response = ProcInfo.class,
            responseContainer = "List"
    )
    @ApiResponses({
        @ApiResponse(
                code = 200,
                message = "Success.  Process status information is rendered in the response for all processes."
        )
    })
    @GET
    public Response list() throws FMEServerException {
        // Lists every process the connection reports, with no type filter, and always answers 200.
        ProcInfoList entity = ProcInfoList.create(conn.getProcessInfos());
        return Response.ok(entity).build();
    }

    @ApiOperation(
            value = "Start All Processes",
            notes = "Start all FME Server processes."
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Accepted.  All processes are starting."
        )
    })
    @POST
    public Response start() throws FMEServerException {
        // No body and no Location header are returned; the 202 only means the start request was
        // issued to the connection.
        conn.startProcesses();
        return Response
                .status(Response.Status.ACCEPTED)
                .build();
    }

    @ApiOperation(
            value = "Stop All Processes",
            notes = "Stops all FME Server processes currently running."
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Accepted.  All processes are stopping."
        ),
    })
    @DELETE
    public Response stop() throws FMEServerException {
        // The literal 202 gives the same status as Response.Status.ACCEPTED used elsewhere in this
        // class.
        conn.stopProcesses();
        return Response.status(202).build();
    }

    @ApiOperation(
            value = "Stop Process",
            notes = "Stops an FME Server process."
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Success.  The process is stopping."
        ),
        @ApiResponse(
                code = 404,
                message = "Attempted to stop an undefined process."
        )
    })
    @DELETE
    @Path("/named/{process}")
    public Response stop(
            @ApiParam("Name of process to stop.  The process must be defined on this node.")
                @PathParam("process") String sProcessName
    )
            throws FMEServerException {
        // This is the same existence guard as the named start, so stopping an undefined process is
        // a 404 and never reaches stopProcess.
        if(! conn.processConfigExists(sProcessName)) {
            throw new NotFoundException(
                MessageFormat.format("Cannot stop process named \"{0}\" because the definition doesn't exist.", sProcessName),
                sProcessName);
        }

        // The 202 answer carries no body, unlike the named start, so callers must use the GET on
        // the same path to see the resulting state.
        conn.stopProcess(sProcessName);
        return Response.status(Response.Status.ACCEPTED).build();
    }
    
    //--------------------------------------------------------
    //-- Public - Process access by process type
    //--------------------------------------------------------

    @ApiOperation(
            value = "List Process Statuses by Process Type",
            notes = "Query the runtime status of all FME Server processes of the specified type defined on this node.",
            response = ProcInfo.class,
            responseContainer = "List"
    )
    @ApiResponses({
        @ApiResponse(
                code = 200,
                message = "Success.  Process status information is rendered in the response for the requested processes."
        ),
        @ApiResponse(
                code = 501,
                message = "Only 'engine' process type definitions are supported in this version."
        )
    })
    @GET
    @Path("/type/{type}")
    public Response list(
            @ApiParam("The type of process to filter the list of processes by.  Currently only 'engine' process types are supported.")
                @PathParam("type") ProcessType type
    )
            throws FMEServerException {
        // The type is validated before the connection is queried; the documented outcome for a
        // non-engine type is 501.
        NodeResource.assertEngineTypeOnly(type);
        // toFMEType converts the REST enum into the server API's FMEProcessType before filtering,
        // for example engine becomes FMEProcessType.ENGINE.
        ProcInfoList entity =
                ProcInfoList.create(
                    conn.getProcessInfosByType(type.toFMEType())
                );
        return Response.ok(entity).build();
    }

    @ApiOperation(
            value = "Start All Processes of a Type",
            notes = "Starts all FME Server processes of the specified type."
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Accepted.  All processes of the specified type are starting."
        ),
        @ApiResponse(
                code = 501,
                message = "Only 'engine' process type definitions are supported in this version."
        )
    })
    @POST
    @Path("/type/{type}")
    public Response start(
            @ApiParam("The type of processes to start.  Currently only 'engine' process types are supported.")
                @PathParam("type") ProcessType type,
            @Context URIBuilder urib
    )
            throws FMEServerException {
        // The same engine-only guard runs before startProcessesByType, so no process is started
        // for a rejected type.
        NodeResource.assertEngineTypeOnly(type);
        conn.startProcessesByType(type.toFMEType());
        return Response
                .status(Response.Status.ACCEPTED)
                .build();
    }

    @ApiOperation(
            value = "Stop All Processes of a Type",
            notes = "Stops all FME Server processes of the specified type that are currently running."
    )
    @ApiResponses({
        @ApiResponse(
                code = 202,
                message = "Accepted.  All processes of the specified type are stopping."
        ),
        @ApiResponse(
                code = 501,
                message = "Only 'engine' process type definitions are supported in this version."
        )
    })
    @DELETE
    @Path("/type/{type}")
    public Response stop(
            @ApiParam("The type of processes to stop.  Currently only 'engine' process types are supported.")
                @PathParam("type") ProcessType type
    )
            throws FMEServerException {
        // The guard precedes stopProcessesByType, so a rejected type stops nothing.
        NodeResource.assertEngineTypeOnly(type);
        conn.stopProcessesByType(type.toFMEType());
        return Response.status(202).build();
    }

}
