/*
 * Resolves the request credential before resources run, so missing or malformed authorization
 * fails here with a challenge, and the per-request credential object keeps the result for later
 * connection injections.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class AuthGuardFilter  implements ContainerRequestFilter
{
  @Context private ResourceContext context;

  @Override
  public ContainerRequest filter( ContainerRequest request )
  {
    context.getResource( RequestCredentialInjectable.class ).getValue( );
    return request;
  }
}
