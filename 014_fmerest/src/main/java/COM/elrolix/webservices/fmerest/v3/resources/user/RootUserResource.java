/*
 * Root of the /user API. Four locators hand the security, favorites, recent and uiconfig branches
 * to sub-resource classes created through the injected ResourceContext. The one direct GET,
 * /user/info, reports whether the connection's user is a super user.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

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
 * User settings resource container.  Commands existing relative to the current
 * session token.
 *
 */
@Path("/user")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
@Api(value = "/user", description = "User Settings", position = 17)
public class RootUserResource
{
  // Creates the sub-resources so that their @Context fields are injected.
  @Context
  private ResourceContext context_;
  // Used only by info.
  @Context
  private CoreConnection coreConn_;

  /**
   * @return SecurityResource instance
   */
  @Path("/security")
  public SecurityResource securityResource()
  {
    return context_.getResource(SecurityResource.class);
  }

  /**
   * @return FavoritesResource instance
   */
  @Path("/favorites")
  public FavoritesResource favoritesResource()
  {
    return context_.getResource(FavoritesResource.class);
  }

  /**
   * @return RecentResource instance
   */
  @Path("/recent")
  public RecentResource recentResource()
  {
    return context_.getResource(RecentResource.class);
  }

  /**
   * @return UIConfigResource instance
   */
  @Path("/uiconfig")
  public UIConfigResource uiConfigurationResource()
  {
    return context_.getResource(UIConfigResource.class);
  }

  /**
   * @return User information
   * @throws FMEServerException on errors
   */
  @GET
  @Path("/info")
  public Response info() throws FMEServerException
  {
    // The body holds just the super-user flag wrapped in UserInfo; it comes from the connection,
    // so it describes the user that connection acts for.
    return Response.ok(UserInfo.create(coreConn_.isSuperUser())).build();
  }

}
