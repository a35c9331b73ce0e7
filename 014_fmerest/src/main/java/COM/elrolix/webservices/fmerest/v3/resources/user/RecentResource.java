/*
 * Routes /workspaces, /projects and /automations under the recent branch to their resource
 * classes. Each is obtained from the injected ResourceContext, so Jersey fills in that class's own
 * injected connection and validators.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

/**
 * User recently used resource container
 *
 */
@Api(value = "", description = "User Recent")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class RecentResource
{
  // Jersey's resource context, used as the factory for every sub-resource returned here.
  @Context
  private ResourceContext context_;

  /**
   * @return RecentWorkspaceResource instance
   */
  @Path("/workspaces")
  public RecentWorkspaceResource recentWorkspaceResource()
  {
    // The locator does no work itself; the returned instance's @GET method handles the request.
    return context_.getResource(RecentWorkspaceResource.class);
  }

  /**
   * @return RecentProjectResource instance
   */
  @Path("/projects")
  public RecentProjectResource recentProjectResource()
  {
    return context_.getResource(RecentProjectResource.class);
  }

  /**
   * @return RecentAutomationResource instance
   */
  @Path("/automations")
  public RecentAutomationResource recentAutomations()
  {
      return this.context_.getResource(RecentAutomationResource.class);
  }

}
