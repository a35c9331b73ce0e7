/*
 * Routes user-favorites requests under /workspaces to FavoritesWorkspaceResource, obtained from
 * the injected Jersey ResourceContext so that Jersey fills in its @Context fields.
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
 * User favorites resource container
 *
 */
@Api(value = "", description = "User Favorites")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class FavoritesResource
{
  @Context
  private ResourceContext context_;

  /**
   * <strong>/user/favorites/workspaces</strong> resource.  User favorite workspaces
   * @return FavoritesWorkspaceResource instance
   */
  @Path("/workspaces")
  public FavoritesWorkspaceResource favoritesWorkspaceResource()
  {
    // Taking the instance from the context rather than constructing it is what gives the
    // sub-resource its injected CoreConnection; Jersey then matches the rest of the path against
    // that class's own methods.
    return context_.getResource(FavoritesWorkspaceResource.class);
  }

}
