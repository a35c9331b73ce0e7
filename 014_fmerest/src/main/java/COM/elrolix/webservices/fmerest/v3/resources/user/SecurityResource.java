/*
 * Routes /categories and /resources under the user security branch to SecurityCategoriesResource
 * and SecurityResourcesResource. Both are created through the injected ResourceContext.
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
 * User security resource container
 *
 */
@Api(value = "", description = "Security")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class SecurityResource
{
  // Jersey's resource context; creating sub-resources through it gives them their injected
  // connections.
  @Context
  private ResourceContext context_;

  /**
   * <strong>/user/security/categories</strong> resource.  User security categories
   * @return SecurityCategoriesResource instance
   */
  @Path("/categories")
  public SecurityCategoriesResource categoriesResource()
  {
    return context_.getResource(SecurityCategoriesResource.class);
  }

  /**
   * <strong>/user/security/resources</strong> resource.  User application resources
   * @return SecurityResourcesResource instance
   */
  @Path("/resources")
  public SecurityResourcesResource securityResourcesResource()
  {
    // Obtained the same way as the categories resource; this class only routes and does no work of
    // its own.
    return context_.getResource(SecurityResourcesResource.class);
  }
}
