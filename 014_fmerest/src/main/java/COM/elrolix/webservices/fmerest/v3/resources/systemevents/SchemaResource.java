/*
 * Read-only REST endpoints for system event schemas. They list event message schemas and
 * configuration parameter schemas in pages, and fetch a single schema of either kind by
 * configuration name. Each handler builds directives from offset and limit, calls the injected
 * NotifierConnection, and wraps the result in a bean or a pagination container.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventConfigParamSchema;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventConfigParamSchemaPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventSchema;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventSchemaPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Schema")
public class SchemaResource {

    @ApiOperation(
            value = "List all system event message schemas",
            notes = "Returns a list of all system event message schema.",
            response = SystemEventSchemaPaginationContainer.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The list of system event message schemas is rendered in the response body."),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/events")
    public Response events(
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int offset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int limit,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // This uses the same configuration-limit directive as the configurations list to page the
        // event schemas. With the defaults, offset and limit both stay -1.
        Map<String, String> directives = DirectivesBuilder.start().systemEventConfigLimit(offset,limit).build();
        // The total is counted with null directives, so it covers all event schemas, not just the
        // page. The container takes limit before offset.
        return Response.ok(SystemEventSchemaPaginationContainer.generate(conn.getEventSchemas(directives), conn.getNumEventSchemas(null), limit, offset)).build();
    }

    @ApiOperation(
            value = "Retrieve system event message schema details",
            notes = "Retrieves information about a system event message schema.",
            response = SystemEventSchema.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The system event message schema is rendered in the response body."),
                    @ApiResponse(code = 404, message = "The system event message schema does not exist.", response = BaseResponseNode.class),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/events/{configuration}")
    public Response event(
            @ApiParam(value = "Name of the system event configuration.") @PathParam("configuration") String configuration,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // The connection result is wrapped without a null check, so the bean receives whatever is
        // returned for an unknown name.
        SystemEventSchema schema = new SystemEventSchema( conn.getEventSchema(configuration) );
        return Response.ok(schema).build();
    }

    @ApiOperation(
            value = "List all system event configuration parameter schemas",
            notes = "Returns a list of all system event configuration parameter schema.",
            response = SystemEventConfigParamSchemaPaginationContainer.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The list of system event configuration parameter schemas is rendered in the response body."),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/parameters")
    public Response parameters(
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int offset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int limit,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // Paging for parameter schemas is built the same way as for event schemas, through the
        // configuration-limit directive.
        Map<String, String> directives = DirectivesBuilder.start().systemEventConfigLimit(offset, limit).build();
        // Here too the count ignores the page directives and reports the total number of parameter
        // schemas.
        return Response.ok(SystemEventConfigParamSchemaPaginationContainer.generate(conn.getConfigParameterSchemas(directives), conn.getNumConfigParameterSchemas(null), limit, offset)).build();
    }

    @ApiOperation(
            value = "Retrieve system event configuration parameter schema details",
            notes = "Retrieves information about a system event configuration parameter schema.",
            response = SystemEventConfigParamSchema.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The system event configuration parameter schema is rendered in the response body."),
                    @ApiResponse(code = 404, message = "The system event configuration parameter schema does not exist.", response = BaseResponseNode.class),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/parameters/{configuration}")
    public Response parameter(
            @ApiParam(value = "Name of the system event configuration.") @PathParam("configuration") String configuration,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // The path segment is named configuration, and its value goes to getConfigParameterSchema
        // as the lookup key for the parameter schema.
        SystemEventConfigParamSchema schema = new SystemEventConfigParamSchema( conn.getConfigParameterSchema(configuration) );
        return Response.ok(schema).build();
    }
}
