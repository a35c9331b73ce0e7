/*
 * JAX-RS resource mounted at /management that reads and changes the queue and engine manager nodes
 * of the deployment as JSON. Each handler delegates to the injected CoreConnection and wraps the
 * result in a bean or a bare Response with the matching success status. The add and test handlers
 * first require a non-empty name through the injected Validators, and only then call the
 * connection. Exceptions from the connection are not caught here, so any error status listed in
 * the ApiResponses depends on how the surrounding framework handles FMEServerException. Apart from
 * the injected connection, the class keeps no state between calls.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.management.beans.EngineManagerNodeInfoPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.management.beans.MutableQueueNodeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.management.beans.QueueNodeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.management.beans.QueueNodeInfoPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TestStatus;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The REST resource that exposes FME Server default management capabilities.
 */
@Api(
        value = "/management",
        description = "FME Server Management",
        position = 99)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/management")
public class RootManagementResource {

    @Context
    private CoreConnection conn_;


    /**
     * List engine manager nodes
     *
     * @return List of associated engine managers
     * @throws FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "List engine manager nodes",
        notes = "Retrieves a list of all engine manager nodes in this FME Server deployment.",
        response = EngineManagerNodeInfoPaginationContainer.class
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 200,
                message = "Success.  Engine manager nodes are rendered in the response body."
            )
        }
    )
    @GET
    @Path("/nodes/enginemanagers")
    public Response getEngineManagerNodes() throws FMEServerException {
        // Hands the connection's full collection of engine manager nodes to the pagination
        // container's generate method and returns the result with status 200. This is the only
        // success status documented for this endpoint.
        return Response.ok(
            EngineManagerNodeInfoPaginationContainer.generate(conn_.getEngineManagerNodes())).build();
    }


    /**
     * List queue nodes
     *
     * @return A list of all queue nodes in this FME Server deployment
     * @throws FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "List queue nodes",
        notes = "Retrieves a list of all queue nodes in this FME Server deployment.",
        response = QueueNodeInfoPaginationContainer.class
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 200,
                message = "Success.  Queue nodes are rendered in the response body."
            )
        }
    )
    @GET
    @Path("/nodes/queues")
    public Response getQueueNodes() throws FMEServerException {
        // Same pattern as the engine manager listing: the connection's queue nodes go through
        // QueueNodeInfoPaginationContainer.generate and are returned with 200.
        return Response.ok(
            QueueNodeInfoPaginationContainer.generate(conn_.getQueueNodes())).build();
    }


    /**
     * Add queue node
     *
     * @param   queueNodeInfo   Queue node definition
     * @param   vdtor           Validator injection
     * @param   uriib           URIBuilder injection
     * @return  URI of newly created queue node
     * @throws  FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "Add queue node",
        notes = "Adds a queue node to this FME Server deployment."
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 422,
                message = "Some or all of the input parameters are invalid.",
                response = ValidationResponseNode.class
            ),
            @ApiResponse(
                code = 409,
                message = "The queue node was already added.",
                response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                code = 201,
                message = "Success. The queue node was added to this FME Server deployment. A URI is rendered in the response."
            )
        }
    )
    @POST
    @Path("/nodes/queues")
    public Response add(
        @ApiParam(
            value = "Definition of the queue node.",
            required = true
        )
        MutableQueueNodeInfo queueNodeInfo,
        @Context Validators vdtor,
        @Context URIBuilder uriib
    ) throws FMEServerException {
        // Validation runs before the connection is touched, so an empty name fails the request
        // with the documented 422 and no node is added. The name is also what the Location URI of
        // a successful add ends with.
        vdtor.isNotEmpty("name", queueNodeInfo.getName()).assertValid();
        // If the connection throws, for instance in the case documented as 409, the exception
        // propagates and the 201 response below is never built.
        conn_.addQueueNode(queueNodeInfo);
        // The Location header is the created-resource URI from the injected URIBuilder, with the
        // node name appended through PathObj and suffix. The 201 response carries no body.
        return Response.created(
            uriib.created()
                .suffix(PathObj.of(queueNodeInfo.getName()).toString())
                .build()
        ).build();
    }


    /**
     * Get a queue node
     *
     * @param   name    Name of queue node
     * @return  Queue node definition
     * @throws  FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "Get a queue node",
        notes = "Retrieves a queue node in this FME Server deployment.",
        response = QueueNodeInfo.class
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 200,
                message = "Success.  Queue node is rendered in the response body."
            ),
            @ApiResponse(
                code = 404,
                message = "The requested queue node does not exist.",
                response = ResourceCentricResponseNode.class
            )
        }
    )
    @GET
    @Path("/nodes/queues/{queue}")
    public Response getQueueNode(
        @ApiParam(value = "Name of a queue node.")
        @PathParam("queue") String name
    ) throws FMEServerException {
        // The path name reaches the connection without validation, so a request for an unknown
        // name depends on the connection's exception for the documented 404. A found node is
        // copied into a QueueNodeInfo bean before it is rendered with 200.
        QueueNodeInfo info = new QueueNodeInfo(conn_.getQueueNode(name));
        return Response.ok(info).build();
    }


    /**
     * Remove a queue node
     *
     * @param   name    Name of queue node
     * @return  Empty response
     * @throws  FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "Remove a queue node",
        notes = "Removes a queue node in this FME Server deployment."
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 204,
                message = "Success.  The queue node definition was removed."
            ),
            @ApiResponse(
                code = 404,
                message = "The requested queue node does not exist.",
                response = ResourceCentricResponseNode.class
            )
        }
    )
    @DELETE
    @Path("/nodes/queues/{queue}")
    public Response removeQueueNode(
        @ApiParam(value = "Name of a queue node.")
        @PathParam("queue") String name
    ) throws FMEServerException {
        // Returns 204 with no body only when removeQueueNode returns normally. An exception for an
        // unknown name propagates before any response is built.
        conn_.removeQueueNode(name);
        return Response.noContent().build();
    }


    /**
     * Test queue node definition
     *
     * @param   queueNodeInfo   Queue node definition
     * @param   vdtor           Validator injection
     * @param   uriib           URIBuilder injection
     * @return  Status of queue node test
     * @throws  FMEServerException Generic unrecoverable problem during management call
     */
    @ApiOperation(
        value = "Test queue node definition",
        notes = "Performs a test on a queue node definition.",
        response = TestStatus.class
    )
    @ApiResponses(
        {
            @ApiResponse(
                code = 422,
                message = "Some or all of the input parameters are invalid.",
                response = ValidationResponseNode.class
            ),
            @ApiResponse(
                code = 200,
                message = "Success. The queue node test result is rendered in the response body."
            )
        }
    )
    @POST
    @Path("/nodes/test/queues")
    public Response test(
        @ApiParam(value = "Definition of the queue node.", required = true)
        MutableQueueNodeInfo queueNodeInfo,
        @Context Validators vdtor,
        @Context URIBuilder uriib
    ) throws FMEServerException {
        // Applies the same empty-name check as add, so an unnamed definition is rejected with 422
        // before any test runs on the connection.
        vdtor.isNotEmpty("name", queueNodeInfo.getName()).assertValid();
        // The connection's test result is converted by TestStatus.create and sent with 200
        // whatever outcome it reports. Only an exception thrown by the connection keeps this
        // response from being built.
        TestStatus status = TestStatus.create(conn_.testQueueNode(queueNodeInfo));
        return Response.ok(status).build();
    }

}
