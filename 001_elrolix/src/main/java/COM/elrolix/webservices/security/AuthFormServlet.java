/*
 * Shared helpers for a sign-in form servlet. forward looks up a servlet by name in the servlet
 * context and passes the request to it; retry first stores the failure reason as a request
 * attribute. getTemporaryToken and destroyTemporaryToken read and remove the user kept in the HTTP
 * session under a key built from this class's name.
 */
package COM.elrolix.webservices.security;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The base of a service's sign-in form servlet, which FMEServerAuthFilter forwards to (by the
 * servlet name of its "form-servlet" init parameter). A retry tells the form why the previous
 * attempt failed through the request attribute named by kStatusAttribute. While the form signs a
 * user in, the user is kept in the session as its temporary token.
 */
public abstract class AuthFormServlet extends HttpServlet {
	private static final long serialVersionUID = -2384196733650410622L;

	public static enum StatusType {
		AuthenticationFailed,
		AuthorizationFailed
	}

	/** the request attribute holding the StatusType of a retry */
	public static final String kStatusAttribute = AuthFormServlet.class.getName() + ".status";
	/**
	 * Prefixed with the class name so it cannot clash with other session attributes.
	 */
	private static final String kTemporaryTokenAttribute = AuthFormServlet.class.getName() + ".temporaryToken";

	/**
	 * Shows the sign-in form: forwards the request to the named servlet.
	 */
	public static void forward(ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, String servletName)
			throws ServletException, IOException {
		// A null name skips the lookup; it and an unknown name both end in the ServletException
		// below, not a null dispatcher.
		RequestDispatcher dispatcher = servletName == null ? null : ctx.getNamedDispatcher(servletName);
		if (dispatcher == null) {
			throw new ServletException("No sign-in form servlet named " + servletName);
		}
		// The named servlet then writes the whole response; forwarding after the response is
		// committed raises IllegalStateException.
		dispatcher.forward(req, resp);
	}

	/**
	 * Shows the sign-in form again, telling it why the previous attempt failed.
	 */
	public static void retry(ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, String servletName,
			StatusType status) throws ServletException, IOException {
		// Set before forwarding, since request attributes travel with a forwarded request.
		req.setAttribute(kStatusAttribute, status);
		forward(ctx, req, resp, servletName);
	}

	/**
	 * The user the form is signing in, or null.
	 */
	public static FMEServerUser getTemporaryToken(HttpSession session) {
		// Anything other than an FMEServerUser under this key makes the cast throw
		// ClassCastException.
		return session == null ? null : (FMEServerUser) session.getAttribute(kTemporaryTokenAttribute);
	}

	public static void destroyTemporaryToken(HttpSession session) {
		if (session != null) {
			session.removeAttribute(kTemporaryTokenAttribute);
		}
	}
}
