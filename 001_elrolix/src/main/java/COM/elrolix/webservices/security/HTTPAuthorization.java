/*
 * Parses a request's Authorization header into a scheme and a Credential, and builds
 * WWW-Authenticate challenges. fromRequest splits the header at its first space into scheme and
 * parameters, then builds a BasicCredential from the decoded Basic text or a TokenCredential from
 * an fmetoken header. Any other input throws IllegalArgumentException, which
 * HTTPBasicAuthentication catches to mean no credentials.
 */
package COM.elrolix.webservices.security;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;

/**
 * The credentials of a request's Authorization header, in one of the accepted schemes:
 * "Basic base64(user:password)" or "fmetoken token=TOKEN" (scheme names in any case).
 */
public class HTTPAuthorization {
	/**
	 * Lower-case names so name() can be compared with equalsIgnoreCase against the header's
	 * scheme.
	 */
	public static enum Scheme {
		basic,
		fmetoken
	}

	/**
	 * Where a challenge's headers go.
	 */
	public static interface IResponseHeaders {
		void addHeader(String sName, String sValue);
	}

	static final String kRealm = "Web Services";

	public final Scheme scheme;
	public final Credential credentials;

	private HTTPAuthorization(Scheme scheme, Credential credentials) {
		this.scheme = scheme;
		this.credentials = credentials;
	}

	/**
	 * True if the request has an Authorization header.
	 */
	public static boolean isAuthorization(HttpServletRequest req) {
		String sHeader = req.getHeader("Authorization");
		// A header of only spaces counts as absent, the same test fromRequest makes.
		return sHeader != null && !sHeader.trim().isEmpty();
	}

	/**
	 * The credentials of the request's Authorization header; a token credential carries the
	 * client address.
	 *
	 * @throws IllegalArgumentException if there is no such header, or its scheme is not accepted,
	 * or its credentials are malformed
	 */
	public static HTTPAuthorization fromRequest(HttpServletRequest req, String clientAddress)
			throws IllegalArgumentException {
		String sHeader = req.getHeader("Authorization");
		if (sHeader == null || sHeader.trim().isEmpty()) {
			throw new IllegalArgumentException("The request has no Authorization header");
		}
		sHeader = sHeader.trim();
		int nSpace = sHeader.indexOf(' ');
		// With no space the whole header is the scheme, e.g. a bare "Basic" then has empty
		// parameters and is rejected below.
		String sScheme = nSpace < 0 ? sHeader : sHeader.substring(0, nSpace);
		String sParams = nSpace < 0 ? "" : sHeader.substring(nSpace + 1).trim();
		if (sScheme.equalsIgnoreCase(Scheme.basic.name())) {
			String sDecoded = new String(Base64.decodeBase64(sParams), StandardCharsets.UTF_8);
			// Splits at the first colon only, so "user:pa:ss" gives user "user" and password
			// "pa:ss"; an empty user or password is accepted.
			int nColon = sDecoded.indexOf(':');
			if (sParams.isEmpty() || nColon < 0) {
				throw new IllegalArgumentException("Malformed Basic credentials");
			}
			return new HTTPAuthorization(Scheme.basic,
					new BasicCredential(sDecoded.substring(0, nColon), sDecoded.substring(nColon + 1)));
		}
		if (sScheme.equalsIgnoreCase(Scheme.fmetoken.name())) {
			// The "token=" prefix is case-sensitive and must be followed by something; the
			// parameters were trimmed, so "token=   " is rejected too.
			if (!sParams.startsWith("token=") || sParams.length() == "token=".length()) {
				throw new IllegalArgumentException("Malformed fmetoken credentials");
			}
			return new HTTPAuthorization(Scheme.fmetoken,
					new TokenCredential(null, sParams.substring("token=".length()).trim(), clientAddress));
		}
		throw new IllegalArgumentException("Unsupported authorization scheme: " + sScheme);
	}

	/**
	 * Adds a WWW-Authenticate header for each scheme offered.
	 */
	public static void challenge(IResponseHeaders headers, Scheme... schemes) {
		// One header per scheme in the order given; with no schemes nothing is added.
		for (Scheme scheme : schemes) {
			headers.addHeader("WWW-Authenticate", challenge(scheme));
		}
	}

	static String challenge(Scheme scheme) {
		// Any scheme but basic gives fmetoken, e.g. Scheme.basic gives: Basic realm="Web
		// Services".
		return (scheme == Scheme.basic ? "Basic" : "fmetoken") + " realm=\"" + kRealm + "\"";
	}
}
