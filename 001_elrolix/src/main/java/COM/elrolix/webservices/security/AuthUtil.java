/*
 * Creates session tokens through the security manager and manages the "auth" and "authName"
 * cookies. generateTokenName gives a unique name, generateSessionToken creates a one-day token
 * under it and adds it to the user, and setCookie and removeCookie scope cookies to the web
 * application's context path.
 */
package COM.elrolix.webservices.security;

import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;

/**
 * Session tokens and the cookies that carry them ("auth" holds the token, "authName" its name).
 */
public final class AuthUtil {
	private static final String kSessionTokenDescription = "Session";
	/** how long a session token lasts, in seconds: one day */
	private static final long kSessionTokenExpiry = 24 * 60 * 60;

	private AuthUtil() {
	}

	/**
	 * A token name no other token has: the base followed by a unique suffix.
	 */
	public static String generateTokenName(String base) {
		// No separator is added: base "web" gives "web" directly followed by the 36-character UUID
		// text.
		return base + UUID.randomUUID().toString();
	}

	/**
	 * Issues a session token under the name to the user.
	 *
	 * @return the token
	 */
	public static String generateSessionToken(String tokenName, String username, IFMESecurityManager manager)
			throws FMEServerException {
		IFMEUserToken token = manager.createUserToken(tokenName, kSessionTokenDescription, null, kSessionTokenExpiry,
				false, true, FMETokenType.SYSTEM);
		// Returns the value of addUserToken as the token text.
		return manager.addUserToken(username, token);
	}

	/**
	 * Sets a session cookie for the web application's path; it is HTTP-only, and secure on a
	 * secure request.
	 */
	public static void setCookie(String name, String value, HttpServletRequest req, HttpServletResponse resp) {
		Cookie cookie = new Cookie(name, value);
		// The root application has an empty context path, so "/" is used then.
		cookie.setPath(cookiePath(req));
		cookie.setHttpOnly(true);
		// Secure only when the request came over a secure channel, so the cookie still works on
		// plain HTTP.
		cookie.setSecure(req.isSecure());
		resp.addCookie(cookie);
	}

	/**
	 * Tells the client to drop the cookie.
	 */
	public static void removeCookie(String name, HttpServletRequest req, HttpServletResponse resp) {
		Cookie cookie = new Cookie(name, "");
		// Must be the same path setCookie used; a cookie under another path is a different cookie
		// and would stay.
		cookie.setPath(cookiePath(req));
		// Max age 0 tells the client to delete the cookie at once.
		cookie.setMaxAge(0);
		resp.addCookie(cookie);
	}

	/**
	 * Drops the cookies of the token: "auth" and "authName".
	 */
	public static void removeAuthCookie(HttpServletRequest req, HttpServletResponse resp) {
		removeCookie("auth", req, resp);
		removeCookie("authName", req, resp);
	}

	private static String cookiePath(HttpServletRequest req) {
		String sPath = req.getContextPath();
		return sPath == null || sPath.isEmpty() ? "/" : sPath;
	}
}
