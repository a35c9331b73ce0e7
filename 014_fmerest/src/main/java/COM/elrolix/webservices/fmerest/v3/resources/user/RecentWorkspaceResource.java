/*
 * Lists the workspaces a given user has published, most recently published first, one page at a
 * time. The GET checks the required userName and builds a directives map holding offset and limit.
 * The same map goes to both the summary list call and the count call on the injected
 * CoreConnection. The results and the paging values are then wrapped in an
 * ItemSummariesPaginationContainer.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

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
 * User recent workspaces resource
 *
 */
@Api(value = "", description = "User Recent Workspaces")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class RecentWorkspaceResource
{
  // Injected by Jersey; answers both the page query and the count query.
  @Context
  private CoreConnection coreConn_;

  /**
   * GET method for workspaces recently published by a user
   *
   * @param sUserName user name
   * @param nOffset beginning offset
   * @param nLimit maximum limit
   * @param vdtor injected parameter validator
   * @return paginated list of workspace summaries
   * @throws FMEServerException if an error occurs retrieving the workspaces
   */
  @ApiOperation(value = "Retrieve workspaces by publish date",
                notes = "Retrieves all workspaces published by a user, ordered by last published date.",
                response = ItemSummariesPaginationContainer.class)
  @ApiResponses({
          // 422 documents the validator's response to a missing userName.
          @ApiResponse(code = 422,
                  message = "Some or all input parameters are invalid.",
                  response = RequiredParameterResponseNode.class),
          @ApiResponse(
                  code = 200,
                  message = "Success.  The list of workspaces recently published by the user is "
                            + "rendered in the response body.")})
  @GET
  public Response listAllRecentPublishedWorkspaces(
          @ApiParam(value = "User who published workspaces", required = true)
          @QueryParam("userName") String sUserName,
          @ApiParam(value = "Specifies the offset to start the result, "
                            + "which is useful for iterative results paging.  If "
                            + "specified, 'limit' must also be specified.")
          @QueryParam("offset") @DefaultValue("-1") int nOffset,
          @ApiParam(value = "Specifies the maximum number of results to "
                            + "return, which is useful for iterative results "
                            + "paging.  If specified, 'offset' must also be "
                            + "specified.")
          @QueryParam("limit") @DefaultValue("-1") int nLimit,
          @Context Validators vdtor) throws FMEServerException
  {
    // Validation comes before all connection work, so an invalid request never reaches the server
    // API.
    vdtor.required("userName", sUserName).assertValid();

    // itemSummaryLimit takes offset then limit; both are -1 when the query omits them.
    Map<String, String> directives = DirectivesBuilder.start()
            .itemSummaryLimit(nOffset, nLimit).build();
    // create takes limit before offset, the reverse of the builder call just above. The count is
    // taken with the same directives as the list, so both describe the same user's workspaces.
    return Response.ok(ItemSummariesPaginationContainer.create(
            coreConn_.getRecentWorkspaceSummaries(sUserName, directives),
            coreConn_.getNumRecentWorkspaceSummaries(sUserName, directives), nLimit, nOffset)).build();
  }
}
