package COM.elrolix.webservices.fmerest.v3.resources.user;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.user.beans.UserInfo;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Sub-Resource for access to user specific resources.
 *
 * <b>@ref /user</b>
 */
@Path("/user")
@Produces("application/json")
@Consumes("application/json")
@Api(value = "/user", description = "User Settings",position=13)
public class RootUserResource
{

   /**
    * Used to obtain sub-resources, so the container injects their fields instead of leaving them
    * null.
    */
   @Context
   private ResourceContext context_;
   
   /**
    * Injected connection for the current request's user.
    */
   @Context 
   private CoreConnection coreConn_;

   /**
    * Sub-resource for the user's favorites.
    *
    * @return resource
    */
   @Path("/favorites")
   public FavoritesResource favoritesResource()
   {
      // Built through the resource context so its injected fields are populated.
      return context_.getResource(FavoritesResource.class);
   }

   /**
    * Sub-resource for the user's recent work.
    *
    * @return resource
    */
   @Path("/recent")
   public RecentResource recentResource()
   {
      // Built through the resource context like the favorites sub-resource.
      return context_.getResource(RecentResource.class);
   }
   
   /**
    * Basic user information about the connected user.
    * @throws FMEServerException
    */
   @GET
   @Path("/info")
   public Response info()
         throws FMEServerException
   {
      // The body carries only whether the connected user is a super user.
      return Response.ok(UserInfo.create(coreConn_.isSuperUser())).build();
   }


}
