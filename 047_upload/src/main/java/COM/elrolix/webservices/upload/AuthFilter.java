/*
 * Authenticates each request against the server by opening a session with the caller's credential,
 * reading the session identity, and storing its user name on the request under
 * VolatileUploadServlet.kUsername, where the servlet's getId uses it as the default namespace. The
 * three overrides are hooks of ServiceAuthFilter: getSecurityMode picks token or basic handling,
 * getDefaultCredentials supplies the configured fallback account, and authenticate performs the
 * check.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.utility.ServiceAuthFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

/**
 * {@link AuthFilter} provides an implementation for {@link ServiceAuthFilter} supporting both Token-Based and HTTP-Basic-Auth based authentication.
 * Upon a successful authentication using the {@link #authenticate(HttpServletRequest, Credential)} method, it then sets the authenticated user's name
 * as a request attribute under the {@link VolatileUploadServlet#kUsername} constant to be retrieved later and utilized in the
 * {@link VolatileUploadServlet#getId(HttpServletRequest)} method to determine the namespace id.
 * <p>
 * The use of the above attribute is the contract between this filter and the servlet.
 */
public class AuthFilter extends ServiceAuthFilter implements Filter{

	/**
	 * Authenticates against FME Server thru {@link COM.elrolix.fmeserver.api.IFMEServerSession} and populates a request attribute
	 * with the authenticated user's name for later utilization by the servlet.
	 */
	protected void authenticate(HttpServletRequest rq, Credential cred) throws FMEServerException {
		AppProps props = AppProps.getInstance(this.config.getServletContext());
		// A new session is created on every call and given connection info built from the
		// credential for the configured host and port.
		IFMEServerSession ss = FMEServer.createServerSession();
		IFMEServerConnectionInfo ci = cred.createConnectionInfo(ss, props.host, props.port);
		try {
			Map<String,String> hsDirectives = new HashMap<String, String>();
			hsDirectives.put("CLIENT_ID", props.sec_client_id);
			hsDirectives.put("CLIENT_LOCALE", props.locale);
			// init performs the actual authentication; if it throws, no user name is set and the
			// exception goes to the caller.
			ss.init(ci, hsDirectives);
			String username = ss.getIdentity().getUserName();
			rq.setAttribute(VolatileUploadServlet.kUsername, username);
		} finally {
			// The session is only needed to read the identity, so it is disconnected in every
			// case, including after a failed init.
			ss.disconnect();
		}
	}

	/**
	 * Returns the default user and password from the application properties for HTTP-Basic-Auth challenge purposes.
	 */
	protected FMEServerUser getDefaultCredentials() {
		AppProps props = AppProps.getInstance(this.config.getServletContext());
		return new FMEServerUser(props.sec_default_user, props.sec_default_pass);
	}

	/**
	 * Returns {@link SecurityMode#TOKEN} when "token" HTTP parameter or Header is detected. Returns {@link SecurityMode#HTTP_BASIC} otherwise.
	 */
	@Override
	protected SecurityMode getSecurityMode(HttpServletRequest rq) {
		String authHeader = rq.getHeader("Authorization");

		// Any token parameter, even an empty one, or an Authorization header containing "fmetoken
		// token=" selects TOKEN; a plain Basic header or no header at all selects HTTP_BASIC.
		if (rq.getParameter("token") != null || (authHeader != null && authHeader.contains("fmetoken token="))) {
			return SecurityMode.TOKEN;
		}
		return SecurityMode.HTTP_BASIC;
	}
}
