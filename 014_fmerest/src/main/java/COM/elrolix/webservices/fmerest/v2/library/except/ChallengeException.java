/*
 * Carries a 401 Unauthorized response whose headers are written by HTTPAuthorization.challenge
 * from the requested schemes.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.security.HTTPAuthorization;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Signal that the HTTP response should include WWW-Authenticate
 * headers (a 401 Unauthorized response).
 */
@SuppressWarnings ("serial") 
public class ChallengeException extends WebApplicationException {
	private static Response.ResponseBuilder spec(HTTPAuthorization.Scheme... schemes) {
		final Response.ResponseBuilder spec = Response.status(Response.Status.UNAUTHORIZED);
		// The anonymous adapter forwards each header the challenge emits onto the builder, which
		// is why the builder is final and is returned after the call.
		HTTPAuthorization.challenge(new HTTPAuthorization.IResponseHeaders() {
			@Override
			public void addHeader(String sName, String sValue) {
				spec.header(sName, sValue);
			}
		}, schemes);
		return spec;
	}
	
	public ChallengeException(HTTPAuthorization.Scheme... schemes) {
		super(spec(schemes).build());
	}
}
