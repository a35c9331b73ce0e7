/*
 * REST endpoints for completed system events. listCompleted pages through events, optionally
 * filtered by configuration name. removeCompleted deletes events by ID list, by maximum age, or
 * with no directives when neither is given. Each handler turns its query parameters into a
 * directive map and passes it to the injected NotifierConnection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventInfosPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Api(value = "", description = "Events")
public class EventsResource {

    @ApiOperation(
            value = "List all completed system events",
            notes = "Returns a list of all completed system events.",
            response = SystemEventInfosPaginationContainer.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The list of completed system events is rendered in the response body."),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/completed")
    public Response listCompleted(
            @ApiParam(value = "If specified, only events with the specified event configuration name will be returned.")
            @QueryParam("name") String name,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int offset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int limit,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // we are ignoring MAX AGE for this method
        Map<String, String> directives = DirectivesBuilder.start().systemEventLimit(offset, limit).build();
        // StringUtils.isEmpty treats both null and "" as absent, so the filter is added only for a
        // real name.
        if(!StringUtils.isEmpty(name)) {
            // The code guards against build returning null, for example when no limit is set. A
            // table is created then so the filter still has a map to go into.
            if (directives == null)
                directives = new Hashtable<>();
            directives.put("FILTER_NAME", name);
        }
        // The same directives go to the count, so the total reflects the name filter. The
        // configuration and schema lists, by contrast, count with null directives.
        return Response.ok(SystemEventInfosPaginationContainer.generate(conn.getCompletedEvents(directives), conn.getNumCompletedEvents(directives), limit, offset)).build();
    }

    @ApiOperation(
            value = "Remove completed system events based on a list of IDs, or a maximum age parameter",
            notes = "Allows removing completed system events in multiple ways: Remove a list of specific jobs using 'id'; or cull old completed jobs using 'maxage'.  Typically only one method is used.")
    @ApiResponses(
            {
                    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = MultiParameterResponseNode.class),
                    @ApiResponse(code = 204, message = "Success.  The set of completed system events was removed"),
            })
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/completed")
    public Response removeCompleted(
            @ApiParam(value = "List of completed system event IDs to delete.") @QueryParam("id") List<Long> vID,
            @ApiParam(value = "The maximum age (in seconds) of completed system event records to keep.  Completed system events that are older than the specified age are discarded.") @QueryParam("maxage") Long maxage,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // The ID branch and the maxage branch are independent. A request with both runs two
        // separate deletes, IDs first.
        if (vID != null && !vID.isEmpty())
            conn.deleteCompletedEvents(DirectivesBuilder.start().systemEventIDList(vID).build());
        if (maxage != null)
            conn.deleteCompletedEvents(DirectivesBuilder.start().systemEventMaxAge(maxage).build());
        // The null-directive delete runs only when there is no ID and no maxage, for example a
        // bare DELETE on /completed. An empty id list counts as no IDs.
        if ((vID == null || vID.isEmpty() ) && maxage == null)
            conn.deleteCompletedEvents(null);
        return Response.noContent().build();
    }
}
