/*
 * Returns the projects a given user has saved, most recent save first, as a paginated list. The
 * GET checks the required userName and builds a directives map holding the paging window and the
 * summary flag. It passes that same map to both the list call and the count call on the injected
 * CoreConnection. Both results, together with limit and offset, then go to
 * ProjectsPaginationContainer.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectsPaginationContainer;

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
 * User recent projects resource
 *
 */
@Api(value = "", description = "User Recent Projects")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class RecentProjectResource
{
  // Injected by Jersey; the source of both the project page and the project count.
  @Context
  private CoreConnection coreConn_;

  /**
   * GET method for retrieving recently published projects ("Recent projects" by save date)
   *
   * @param sUserName User name
   * @param summary true if project summary is returned (not including project items)
   * @param nOffset start offset of the first project returned
   * @param nLimit number of projects returned
   * @param vdtor Injected rest validators instance
   * @return all recent projects by save date
   * @throws FMEServerException On errors
   */
  @ApiOperation(value = "Retrieve projects by save date",
                notes = "Retrieves all projects saved by a user, ordered by last save date.",
                response = ProjectsPaginationContainer.class)
  @ApiResponses({

    // The 422 entry documents the response when the validator rejects a missing userName.
    @ApiResponse(code = 422,
            message = "Some or all input parameters are invalid.",
            response = RequiredParameterResponseNode.class),
    @ApiResponse(
            code = 200,
            message = "Success.  The list of projects recently saved by the user is rendered "
                      + "in the response body.")})
  @GET
  public Response listAllRecentPublishedProjects(
          @ApiParam(value = "User who saved projects", required = true)
          @QueryParam("userName") String sUserName,
          @ApiParam(value = "If true, project summaries is returned (not including project items). "
                            + "Default is false.", required = false)
          @QueryParam("summary") @DefaultValue("false") boolean summary,
          @ApiParam(value = "Specifies the offset to start the result, which is "
                            + "useful for iterative results paging.  If specified, 'limit' must also be "
                            + "specified.")
          @QueryParam("offset") @DefaultValue("-1") int nOffset,
          @ApiParam(value = "Specifies the maximum number of results to return, which is useful "
                            + "for iterative results paging.  If specified, 'offset' must also be "
                            + "specified.")
          @QueryParam("limit") @DefaultValue("-1") int nLimit,
          @Context Validators vdtor) throws FMEServerException
  {
    // Validation comes first, so for a request without userName no directives are built and no
    // connection call is made.
    vdtor.required("userName", sUserName).assertValid();

    // projectLimit takes offset before limit. summary defaults to false, so full projects
    // including their items are requested unless the client asks for summaries.
    Map<String, String> directives = DirectivesBuilder.start()
            .projectLimit(nOffset, nLimit).projectSummary(summary).build();
    // Both calls receive the same directives, so the count is taken under the same summary flag
    // and window. generate then takes limit before offset, the reverse of projectLimit; with no
    // paging parameters both values are -1.
    return Response.ok(ProjectsPaginationContainer.generate(
            coreConn_.getProjectsRecent(sUserName, directives),
            coreConn_.getNumProjectsRecent(sUserName, directives), nLimit, nOffset)).build();
  }

}
