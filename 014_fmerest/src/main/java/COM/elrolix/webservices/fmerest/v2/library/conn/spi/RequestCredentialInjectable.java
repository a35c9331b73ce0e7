package COM.elrolix.webservices.fmerest.v2.library.conn.spi;

import COM.elrolix.webservices.fmerest.v2.Application;
import COM.elrolix.webservices.fmerest.v2.library.except.ChallengeException;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.HTTPAuthorization;
import COM.elrolix.webservices.security.TokenCredential;

import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.resource.PerRequest;

import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

/**
 * An {@link Injectable} provider that helps inject the current request's 
 * authorization credentials or qtoken parameter on a per-request basis.
 */
@PerRequest
public class RequestCredentialInjectable implements Injectable<Credential> {
	@QueryParam ("token")
	private String qtoken;
	
	@Context
	private HttpServletRequest request;
	
	@Context 
	private ServletContext j2eectx;

	private Credential result = null;
	private String clientAddr = null;
	
	public RequestCredentialInjectable() {
	}
	
	/** 
	 * A qtoken presented in the URL is used only when the request carries no
	 * Authorization header; the client address is attached to it only when
	 * client addresses are enabled for the application.
	 *
	 * In any other case, the {@link HTTPAuthorization} class is used to obtain
	 * credentials. If that fails, a {@link ChallengeException} asking for
	 * basic or fmetoken authorization is thrown.
	 */
	@Override 
	public Credential getValue() {
		// Computed once and cached; with @PerRequest each request gets its own instance, so
		// credentials never carry over between requests. If this throws, result stays null and a
		// later call tries again.
		if (result == null) {
			Application app = Application.getSingleton(j2eectx);
			if (app.enableClientAddr) {
				// clientAddr is filled only here, so getClientAddr returns null until getValue has
				// run.
				clientAddr = FMEDownloadServiceUtility.suppressLocalhostClientAddr(request.getRemoteAddr());
			} else {
				clientAddr = null;
			}
			// An Authorization header wins over the token query parameter when both are present.
			if ((qtoken != null) && ! HTTPAuthorization.isAuthorization(request)) {
				result = new TokenCredential(null, qtoken, clientAddr);
			} else {
				try {
					HTTPAuthorization auth = HTTPAuthorization.fromRequest(request, clientAddr);
					result = auth.credentials;
				} catch (IllegalArgumentException e) {
					// reformat into a ChallengeException to force the client
					// to present a proper type of authentication.
					Logger.getLogger(RequestCredentialInjectable.class.getName()).fine(e.getLocalizedMessage());
					// The 401 invites the client to retry with basic or fmetoken authorization.
					throw new ChallengeException(HTTPAuthorization.Scheme.basic, HTTPAuthorization.Scheme.fmetoken);
				}
			}
		}
		return result;
	}
	
	public String getClientAddr() {
		return clientAddr;
	}
}
