/*
 * Builds a 401 Unauthorized response and throws it as a web application exception;
 * HTTPAuthorization writes the challenge headers for the given schemes onto the response builder
 * through a callback.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.security.HTTPAuthorization;
import COM.elrolix.webservices.security.HTTPAuthorization.Scheme;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

public class ChallengeException extends WebApplicationException {

    private static ResponseBuilder spec(final Scheme... schemes) {
        // A one-element array lets the anonymous callback replace the builder, because a captured
        // local must be effectively final; each header call keeps the builder that header()
        // returns.
        final ResponseBuilder[] spec = new ResponseBuilder[] { Response.status(Status.UNAUTHORIZED) };
        HTTPAuthorization.challenge(new HTTPAuthorization.IResponseHeaders() {
            
            public void addHeader(String sName, String sValue) {
                spec[0] = spec[0].header(sName, sValue);
            }
        }, schemes);
        return spec[0];
        
    }
    
    public ChallengeException(Scheme... schemes) {
        super(spec(schemes).build());
    }
}
