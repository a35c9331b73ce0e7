/*
 * Reads Basic credentials from a request through HTTPAuthorization, keeping the user name and
 * password only for a well-formed Basic header. Any other scheme or a malformed header leaves both
 * null. challenge answers with a 401 and a Basic challenge.
 */
package COM.elrolix.webservices.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user name and password of a request's "Authorization: Basic ..." header.
 */
public class HTTPBasicAuthentication {
	private String username_ = null;
	private String password_ = null;

	public HTTPBasicAuthentication(HttpServletRequest req) {
		if (HTTPAuthorization.isAuthorization(req)) {
			try {
				HTTPAuthorization auth = HTTPAuthorization.fromRequest(req, null);
				// A valid fmetoken header also leaves both fields null, so validate returns false.
				if (auth.scheme == HTTPAuthorization.Scheme.basic) {
					username_ = auth.credentials.username();
					password_ = ((BasicCredential) auth.credentials).password();
				}
			} catch (IllegalArgumentException e) {
				// not Basic credentials, or malformed ones: the request has none
			}
		}
	}

	/**
	 * True if the request carries well-formed Basic credentials.
	 */
	public boolean validate() {
		// An empty user name still passes; only null is rejected.
		return username_ != null;
	}

	public String getUsername() {
		return username_;
	}

	public String getPassword() {
		return password_;
	}

	/**
	 * Answers 401 with a Basic challenge.
	 */
	public static void challenge(HttpServletResponse resp) throws IOException {
		// The header is set before sendError, which commits the response.
		resp.setHeader("WWW-Authenticate", HTTPAuthorization.challenge(HTTPAuthorization.Scheme.basic));
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
