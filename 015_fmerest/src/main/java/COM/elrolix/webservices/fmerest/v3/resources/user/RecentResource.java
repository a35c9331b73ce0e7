package COM.elrolix.webservices.fmerest.v3.resources.user;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

/**
 * Sub-Resource for access to users recent work.
 */
@Api(value = "", description = "User Recent")
@Produces("application/json")
@Consumes("application/json")
public class RecentResource
{
   @Context
   private ResourceContext context_;

   /**
    * Sub-resource for retrieving list of workspaces published by a user.
    */
   @Path("/workspaces")
   public RecentWorkspaceResource recentWorkspaceResource()
   {
      // Obtained through the resource context rather than constructed with new, so its injected
      // connection is populated for this request.
      return context_.getResource(RecentWorkspaceResource.class);
   }

   /**
    * Sub-resource for retrieving list of projects published by a user.
    */
   @Path("/projects")
   public RecentProjectResource recentProjectResource()
   {
      // Same as above: getResource lets the container inject this sub-resource's fields.
      return context_.getResource(RecentProjectResource.class);
   }

}
