/*
 * Serves a GET that lists item summaries published by a named user as one paged JSON page. The
 * handler checks that userName is present, turns offset and limit into a directives map, and uses
 * that single map for both the page query and the total-count query on the injected core
 * connection. Both results are then wrapped, with the paging values, in a pagination container.
 * Requests arrive here through the "/workspaces" path of RecentResource.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ItemSummariesPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Sub-Resource for access to users workspaces.
 */
@Api(value = "", description = "User Recent Workspaces")
@Produces("application/json")
@Consumes("application/json")
public class RecentWorkspaceResource
{
   /**
    * Injected per request; it is the only source of data here, answering both the item list and
    * its total count.
    */
   @Context private CoreConnection coreConn_;
   
   /**
    * List all of the items that have been recently published by the specified user.
    * Note that the workspaces will be listed in the result by the last published date.
    * @param sUserName - The user to whom the workspaces are owned.
    */
   @ApiOperation(value="Retrieve workspaces by publish date", notes=
         "Retrieves all workspaces published by a user, ordered by last published date.", 
         response=ItemSummariesPaginationContainer.class)
   @ApiResponses(value = {
         @ApiResponse(code=422, message="Some or all input parameters are invalid.", response=RequiredParameterResponseNode.class),
         @ApiResponse(code = 200, message = "Success.  The list of workspaces recently published by the user is rendered in the response body.")})
   @GET
   public Response listAllRecentPublishedWorkspaces(
         @ApiParam(value="User who published workspaces", required=true) @QueryParam("userName") String sUserName,
         @ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @DefaultValue("-1") @QueryParam("offset") int nOffset,
         @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @DefaultValue("-1") @QueryParam("limit") int nLimit,
         @Context Validators vdtor)
         throws FMEServerException
   {
      // The check runs before any core query, so a request without userName is turned away
      // (documented as 422) without touching the connection.
      vdtor.required("userName", sUserName).assertValid();
      
      // Offset and limit both default to -1 when absent and are handed over as received. The same
      // map drives both calls below, so the list and the count see identical directives.
      Map<String, String> directives = 
            DirectivesBuilder.start().itemSummaryLimit(nOffset, nLimit).build();
      // The container takes limit before offset, the reverse of the builder's argument order. A
      // request with offset=20&limit=10 yields itemSummaryLimit(20, 10) but create(..., 10, 20).
      return Response.ok(ItemSummariesPaginationContainer.create(
            coreConn_.getItemSummaries(sUserName, directives), 
            coreConn_.getNumItemSummaries(sUserName, directives),
            nLimit, nOffset))
            .build();
   }

}
