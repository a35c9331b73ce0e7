/*
 * Guards a service's requests. doFilter builds a credential from the request and hands it to the
 * subclass's authenticate, and only passes the request down the chain if that returns without
 * throwing. Subclasses supply the per-request mode, the fallback user for Basic requests and the
 * sign-in itself. They may override isSecurityEnabled to let everything through.
 */
package COM.elrolix.webservices.utility;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.security.TokenCredential;

/**
 * Lets a request through only once its credential signs in to the server. The subclass picks the
 * security mode per request and checks the credential:
 * <ul>
 * <li>TOKEN: the "token" parameter, else the token of an "Authorization: fmetoken token=..."
 * header; a request whose token is refused is answered 401 (403 if its user may not sign in);</li>
 * <li>HTTP_BASIC: the Basic credentials of the request, else the default credentials; refused
 * credentials get a Basic challenge (403 if the user may not sign in).</li>
 * </ul>
 * Other server failures answer 500. With security disabled every request passes.
 */
public abstract class ServiceAuthFilter implements Filter {
	public static enum SecurityMode {
		TOKEN,
		HTTP_BASIC
	}

	/**
	 * Kept from init for subclasses; this class never reads it.
	 */
	protected FilterConfig config;

	@Override
	public void init(FilterConfig cfg) throws ServletException {
		config = cfg;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// The casts assume an HTTP container; any other request type fails here with
		// ClassCastException.
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		if (!isSecurityEnabled()) {
			chain.doFilter(req, resp);
			return;
		}

		SecurityMode mode = getSecurityMode(request);
		Credential credential;
		if (mode == SecurityMode.TOKEN) {
			// A token request carries no user name, so the credential's principal becomes the
			// token itself.
			credential = new TokenCredential(null, token(request), null);
		} else {
			HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);
			if (auth.validate()) {
				credential = new BasicCredential(auth.getUsername(), auth.getPassword());
			} else {
				FMEServerUser user = getDefaultCredentials();
				// A default user whose credential is null is treated like no default user at all.
				credential = user == null ? null : user.getCredential();
			}
			if (credential == null) {
				// Returning after the challenge leaves the chain uncalled, so an uncredentialed
				// Basic request never reaches the service.
				HTTPBasicAuthentication.challenge(response);
				return;
			}
		}

		try {
			authenticate(request, credential);
		} catch (FMEServerException e) {
			FMEServerException.FMEServerExceptionType type = e.getExceptionType();
			if (type == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
			} else if (type == FMEServerException.FMEServerExceptionType.AUTHENTICATION) {
				// Only the answer to a refused sign-in depends on the mode: a token client gets a
				// bare 401, while a Basic client gets a challenge it can answer with new
				// credentials.
				if (mode == SecurityMode.TOKEN) {
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage());
				} else {
					HTTPBasicAuthentication.challenge(response);
				}
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			}
			// Every failure ends the request here; the chain runs only after authenticate returns
			// normally.
			return;
		}
		chain.doFilter(req, resp);
	}

	/**
	 * The request's token: the "token" parameter, else the one of the Authorization header.
	 */
	private static String token(HttpServletRequest request) {
		String sToken = request.getParameter("token");
		if (sToken == null || sToken.trim().isEmpty()) {
			String sHeader = request.getHeader("Authorization");
			int nAt = sHeader == null ? -1 : sHeader.indexOf("fmetoken token=");
			// The token is whatever follows the marker, matched case-sensitively anywhere in the
			// header. For example, "fmetoken token=abc " yields "abc" after trimming.
			sToken = nAt < 0 ? null : sHeader.substring(nAt + "fmetoken token=".length());
		}
		return sToken == null ? null : sToken.trim();
	}

	/**
	 * True unless the service runs without security; this base always secures.
	 */
	protected boolean isSecurityEnabled() {
		return true;
	}

	/**
	 * Signs in with the credential; returns normally if the server accepts it.
	 */
	protected abstract void authenticate(HttpServletRequest request, Credential credential) throws FMEServerException;

	/**
	 * The user to sign in as when a Basic request carries no credentials; null to challenge.
	 */
	protected abstract FMEServerUser getDefaultCredentials();

	protected abstract SecurityMode getSecurityMode(HttpServletRequest request);
}
