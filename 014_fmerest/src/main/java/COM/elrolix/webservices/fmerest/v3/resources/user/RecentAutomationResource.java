/*
 * Serves a user's automation workflows, newest created or enabled first, one page at a time. The
 * single GET checks that userName is present, asks the injected CoreConnection for the page and
 * for a total count, and wraps both with the paging values in an AutomationsPaginationContainer.
 * Unlike the workspace and project lists, offset and limit go to the connection as plain arguments
 * rather than through a directives map.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.AutomationsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * User Recent Automations resource.
 *
 */
@Api(value = "", description = "User Recent Automation Workflows")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class RecentAutomationResource
{
  // Injected by Jersey; it supplies both the page of automations and their total count.
  @Context
  private CoreConnection core_;

  /**
   * GET method for recently created or enabled automations
   * @param userName workflow owner name
   * @param offset beginning offset
   * @param limit maximum limit
   * @param validator injected parameter validator
   * @return paginated list of automations
   * @throws FMEServerException if an error occurs retrieving the automations
   */
  @ApiOperation(value = "Retrieve automation workflows",
                notes = "Retrieves all workflows owned by a user, ordered by most recently created or enabled.",
                response = AutomationsPaginationContainer.class)
  @ApiResponses(@ApiResponse(
      code = 200,
      message = "Success. The list of workflows owned by the user is rendered in the response body."))
  @GET
  public Response recentAutomations(@ApiParam(value = "Workflow owner name", required = true)
                                    @QueryParam("userName") final String userName,
                                    @ApiParam(value = "Specifies the offset to start the result, "
                                                      + "which is useful for iterative results paging.  If "
                                                      + "specified, 'limit' must also be specified.")
                                    @QueryParam("offset") @DefaultValue("-1") final int offset,
                                    @ApiParam(value = "Specifies the maximum number of results to "
                                                      + "return, which is useful for iterative results "
                                                      + "paging.  If specified, 'offset' must also be "
                                                      + "specified.")
                                    @QueryParam("limit") @DefaultValue("-1") final int limit,
                                    @Context Validators validator)
          throws FMEServerException
  {
    // userName is required here; a missing value stops the request before any connection call.
    validator.required("userName", userName).assertValid();

    // offset and limit are passed exactly as received, so each is -1 when the query omits it.
    final List<IFMEAutomation> automations
            = this.core_.getRecentAutomations(userName, offset, limit);
    // The total depends only on the user, not on offset or limit, so it counts all of that user's
    // workflows. The narrowing cast keeps only the low 32 bits of the long count.
    final int totalCount = (int) this.core_.getNumRecentAutomations(userName);

    // The container takes the page, the total, then limit before offset, the reverse of the order
    // in the getRecentAutomations call above; e.g. offset 20 and limit 10 arrive here as 10, 20.
    return Response.ok(AutomationsPaginationContainer.create(automations,
                                                             totalCount,
                                                             limit,
                                                             offset)).build();
  }

}
