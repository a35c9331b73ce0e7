package COM.elrolix.webservices.fmerest.v2.library.conn.spi;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * This filter refers to a injectable singleton wrapper for the credential object.
 * It gets invoked before any resource method is invoked.
 *
 */
@Provider
public class AuthGuardFilter implements ContainerRequestFilter {

    @Context
    private ResourceContext context;

    /**
     * This runs before any resource method. The credential is resolved for its side effect and the
     * value is discarded, so a failure aborts the request before the resource method runs.
     */
    @Override
    public ContainerRequest filter(ContainerRequest request) {
        // The following statement will invoke the getValue() method of RequestCredentialInjectable
        context.getResource(RequestCredentialInjectable.class).getValue();
        return request;
    }

}
