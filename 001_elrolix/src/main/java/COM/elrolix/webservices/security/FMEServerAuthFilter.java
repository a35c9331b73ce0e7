package COM.elrolix.webservices.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Servlet filter that resolves a request's identity from a token, or otherwise by the mode from
 * getSecurityMode(). It stores the authenticated user in the session before passing the request
 * on. Subclasses supply the mode, the default user and authenticate.
 */
public abstract class FMEServerAuthFilter implements Filter {
	public static enum SecurityMode {
		Basic,
		Token,
		Form,
		Session
	}
	
	// Authentication service-specific, additional information 
	public static enum Cause {
		PasswordExpired, // The password credential supplied has expired
		PasswordChangeNeeded, // The password credential supplied is valid, but a password change is required
		Unspecified // The cause is unknown
	}
	
	public static enum AuthStatusType {
		AuthorizationFailure,
		AuthenticationFailure,
		OK
	}
	
	/**
	 * Result of authenticate. On OK, identity is the resolved name used to rebuild the session
	 * user; cause is carried but never read by this filter.
	 */
	protected static class AuthenticationResults {
		String identity;
		AuthStatusType status;
		Cause cause;
		public AuthenticationResults(AuthStatusType status) {
			this(status,null,Cause.Unspecified);
		}
		public AuthenticationResults(AuthStatusType status, String sIdentity) {
			this(status,sIdentity,Cause.Unspecified);
		}
		public AuthenticationResults(AuthStatusType status, Cause cause) {
			this(status,null,cause);
		}
		public AuthenticationResults(AuthStatusType status, String sIdentity, Cause cause) {
			this.status = status;
			this.identity = sIdentity;
			this.cause = cause;
		}
	}
	
	private FilterConfig config;
	
	@Override
	public void destroy() {
	}

	/**
	 * Called when no token was supplied with the request, before the security mode specific
	 * authentication is attempted.
	 * 
	 * An implementation that returns true must have set the current user of the session to an
	 * authenticated FMEServerUser with a token credential (e.g. via setNewAuthenticatedState(...));
	 * the filter then writes the "auth" and "authName" cookies and passes the request on.
	 * Return false to continue with the regular authentication.
	 * 
	 * @param request the request
	 * @param response the response
	 * @return true if the authentication state was set, false otherwise
	 */
	public boolean onBeforeChallenge(HttpServletRequest request, HttpServletResponse response) {
		return false;
	}
	
	/**
	 * A session created earlier in this same request is kept. Any older session is invalidated and
	 * replaced, so the user ends up in a new session. No prior session is required.
	 */
	protected void setNewAuthenticatedState(HttpServletRequest req, FMEServerUser user) {
		HttpSession session = req.getSession(false);
		if (session != null && !session.isNew()) {
			session.invalidate();
		}
		FMEServerUser.setCurrentUser(req.getSession(true),user);
	}
	
	/**
	 * The auth-filter accepts tokens via the request parameter or header "opt_run", an
	 * "Authorization: fmetoken token=..." header, or the "auth" cookie.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)resp;
		
		String sToken;
		SecurityMode securityMode = getSecurityMode();
		
		// Check for token in order of priority
		sToken = request.getParameter("opt_run");
		// Token sources in priority order: request parameter, "opt_run" header, Authorization
		// header, then the "auth" cookie. The cookie is looked at only when the parameter is
		// empty.
		if (StringUtils.isEmpty(sToken)) {
			sToken = request.getHeader("opt_run");
			if (StringUtils.isEmpty(sToken)) {
				String sAuthHeader = request.getHeader("Authorization");
				if (!StringUtils.isEmpty(sAuthHeader) &&
					sAuthHeader.contains("fmetoken token=")) {
					try {
						// Everything after the first '=' is the token, e.g. "fmetoken
						// token=abc123" gives "abc123".
						sToken = sAuthHeader.substring(sAuthHeader.indexOf("=")+1);
					}
					catch (IndexOutOfBoundsException exception) {
						sToken = null;
					}				
				}
			}
			if (StringUtils.isEmpty(sToken)) {
				Cookie[] cookies = request.getCookies();
				if (cookies != null) {
					// If several "auth" cookies are sent, the last one wins.
					for (Cookie cookie : cookies) {
						if ("auth".equals(cookie.getName())) {
							sToken = cookie.getValue();
						}
					}
				}
			}
		} 
		
		// A found token decides the request on its own. This branch always returns, so
		// onBeforeChallenge and the mode switch are skipped.
		if ( sToken != null && !StringUtils.isEmpty(sToken) ) {
			// we do not need to check nor refresh the cookie
			String sServletName = config.getInitParameter("form-servlet");
			
			// Create a token credential
			TokenCredential token = new TokenCredential(null,sToken,null);
			FMEServerUser user = new FMEServerUser(token);
			
			AuthenticationResults authresult;
			authresult = authenticate(request,user);
			// The result's cause is ignored. Both failure cases clear the "auth" cookie so the
			// rejected token is not sent again.
			switch(authresult.status) {
			case OK:
				// Set the user as authenticated
				setNewAuthenticatedState(request,new FMEServerUser(authresult.identity,user.getCredential()));
				chain.doFilter(req, resp);
				break;

			case AuthenticationFailure:
				// The token failed for some reason (most likely has expired or is invalid)
				AuthUtil.removeAuthCookie(request, response);
				if (securityMode == SecurityMode.Form) {
					// Present the authentication page again if the authentication method is FORM
					AuthFormServlet.forward(config.getServletContext(),request,response, sServletName);
				} else {
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED); // 401
				}
				break;
				
			case AuthorizationFailure:
				// The token was valid, but the user is not authorized to access the resource
				AuthUtil.removeAuthCookie(request, response);
				if (securityMode == SecurityMode.Form) {
					// Present the authentication page again if the authentication method is FORM
					AuthFormServlet.retry(config.getServletContext(),request,response, sServletName, AuthFormServlet.StatusType.AuthorizationFailed);
				} else {
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED); // 401
				}
				break;					
			}
			
			return;
		}

		// Give the extension a chance to establish an authenticated identity.
		if (onBeforeChallenge(request, response)) {
			// The onBeforeChallenge method set the current user to an authenticated identity;
			// store its token in the cookies.
			FMEServerUser fmeServerUser = FMEServerUser.getCurrentUser(request.getSession());
			// Requires onBeforeChallenge to have stored a user holding a TokenCredential. A
			// missing user or another credential type fails here with an exception.
			TokenCredential credential = (TokenCredential)fmeServerUser.getCredential();
			sToken = credential.token();
			String tokenName = credential.tokenName();
			AuthUtil.setCookie("auth", sToken, request, response);
			AuthUtil.setCookie("authName", tokenName, request, response);
			AuthUtil.removeCookie("ssoAttempted", request, response);
			AuthUtil.removeCookie("sso_state", request, response);
			chain.doFilter(req, resp);
			return;
		}
		
		switch(getSecurityMode()) {
		case Session:
			// FMEServerUser currentUser is derived from the current session, if possible,
			// otherwise basic authentication, if possible, otherwise a default identity
			// (if possible), otherwise null
			FMEServerUser uCurrent = FMEServerUser.getCurrentUser(request.getSession(false)),
						 uNew = null;
			if (uCurrent == null) {
				HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);
				if (auth.validate()) {
					uCurrent = uNew = new FMEServerUser(auth);
				} else {
					uCurrent = uNew = getDefaultUser();
				}
			}
			
			
			// By here, the *CURRENT USER* is 
			// 	 null 	- no user can be authenticated
			//   else 	- we are attempting to authenticate the user (note: the user may or may not have a session)
			if (uCurrent != null) {
				try {
					AuthenticationResults authresult;
					authresult = authenticate(request,uCurrent);
					switch(authresult.status) {
					case OK:
						// True only when uCurrent was derived in this request (then uCurrent ==
						// uNew). A user already in the session has uNew null and is left in place.
						if (!uCurrent.equals(uNew) && uNew != null || uCurrent == uNew) {
							setNewAuthenticatedState(request,uCurrent);
						}
						chain.doFilter(req,resp);
						break;
						
					case AuthenticationFailure:
					case AuthorizationFailure:
						// Session mode answers 401 without sending a Basic challenge.
						response.sendError(401);
						break;
					}
					
				} catch(Exception e) {
					// This also wraps exceptions thrown further down the filter chain.
					throw new ServletException(e);
				}
				
			} else {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED); // 401
				return;
			}
			break;
			
		case Basic:
			{
				HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);
				FMEServerUser tok;
				if (auth.validate()) {
					tok = new FMEServerUser(auth);
				} else {
					tok = getDefaultUser();
				}
				// By here, tok is either null (no credentials and no default user) or
				// the user to authenticate
				if (tok != null) {
					AuthenticationResults authresult;
					authresult = authenticate(request,tok);
					switch(authresult.status) {
					case OK:
						{
						// The session user is rebuilt from the resolved identity and the header
						// password. It is replaced only when it differs from the stored one, so
						// repeat requests keep their session.
						FMEServerUser u2 = new FMEServerUser(authresult.identity,auth.getPassword());
						FMEServerUser u0 = FMEServerUser.getCurrentUser(request.getSession(false));
						if (!u2.equals(u0)) {
							setNewAuthenticatedState(request,u2);
						}
						chain.doFilter(req,resp);
						}
						break;
						
					case AuthenticationFailure:
					case AuthorizationFailure:
						HTTPBasicAuthentication.challenge(response);
						break;
					}
					// Every Basic path returns, so control never falls into the Form case.
					return;
				} else {
					HTTPBasicAuthentication.challenge(response);
					return;
				}
			}
			
		case Form:
			{
				
				// if single sign-on is in progress or has failed, present the authentication page again
				// or clear the single sign-on cookies; otherwise present the authentication page
				
				String sServletName = config.getInitParameter("form-servlet");
				
				// Absent session attributes keep these defaults; present ones must be Boolean or
				// the cast fails. ssoAttempted stays null when absent, which leads to its cookie
				// being removed.
				Boolean ssoFailed = false;
				Boolean ssoInProgress = false;
				Boolean ssoInvalidUser = false;
				Boolean ssoAttempted = null;
				HttpSession sess = request.getSession(false);
				if(sess != null) {
					if(sess.getAttribute("ssoInProgress") != null) {
						ssoInProgress = (Boolean)sess.getAttribute("ssoInProgress");
					}
					if(sess.getAttribute("ssoFailed") != null) {
						ssoFailed = (Boolean)sess.getAttribute("ssoFailed");
					}
					if(sess.getAttribute("ssoInvalidUser") != null) {
						ssoInvalidUser = (Boolean)sess.getAttribute("ssoInvalidUser"); 
					}
					if(sess.getAttribute("ssoAttempted") != null) {
						ssoAttempted = (Boolean)sess.getAttribute("ssoAttempted"); 
					}
				}
				
				// Handle SingleSignOn
				SingleSignOnProperties ssoProperties = SingleSignOnProperties.getFrom(request);
				// SSO state is acted on only when SSO is enabled and either in progress or failed.
				// Otherwise the login form is shown.
				if (ssoProperties.state() != SingleSignOnProperties.State.Disabled) { // Attempt single-sign-on
					if (ssoInProgress || ssoFailed) {
						try {
							
							if (ssoFailed) {
								// Single sign-on was attempted and failed!	
								AuthFormServlet.StatusType credentialStatus;
								AuthStatusType authResult;
								if (ssoInvalidUser) {
									authResult = AuthStatusType.AuthorizationFailure;
								} else {
									authResult = AuthStatusType.AuthenticationFailure;
								}
								switch(authResult) {
								case AuthenticationFailure:
									// reset discards buffered output and headers. On a committed
									// response it throws IllegalStateException, which the catch
									// below turns into an AuthorizationFailed retry.
									if (!ssoInProgress) {
										response.reset();
									}
									
									if(ssoAttempted == null) {
										AuthUtil.removeCookie("ssoAttempted", request, response);
									} else {
										AuthUtil.setCookie("ssoAttempted", ssoAttempted.toString(), request, response);
									}

									credentialStatus = AuthFormServlet.StatusType.AuthenticationFailed;
									AuthFormServlet.retry(config.getServletContext(),request,response, sServletName, credentialStatus);
									break;
									
								case AuthorizationFailure:
									if (!ssoInProgress) {
										response.reset();
									}
									
									if(ssoAttempted == null) {
										AuthUtil.removeCookie("ssoAttempted", request, response);
										AuthUtil.removeCookie("sso_state", request, response);
									} else {
										AuthUtil.setCookie("ssoAttempted", ssoAttempted.toString(), request, response);
									}
									
									credentialStatus = AuthFormServlet.StatusType.AuthorizationFailed;
									AuthFormServlet.retry(config.getServletContext(),request,response, sServletName, credentialStatus);
									break;
								}
								
								
							} else {
								// Single sign-on was attempted and succeeded!
								AuthUtil.removeCookie("ssoAttempted", request, response);
								AuthUtil.removeCookie("sso_state", request, response);
								// The finally block still destroys the temporary token before this
								// return, and the chain is not invoked.
								return; 
							}
							// Leaves the switch so the form forward below is skipped.
							break;

						} catch(Exception e) {
							AuthFormServlet.StatusType credentialStatus;
							credentialStatus = AuthFormServlet.StatusType.AuthorizationFailed;
							AuthFormServlet.retry(config.getServletContext(),request,response, sServletName, credentialStatus);
							break;
						}
						finally {
							// Runs on every exit from the try; getSession() creates a session if
							// none exists.
							AuthFormServlet.destroyTemporaryToken(request.getSession());
						}
					}
					}
				
				// initiate form based authentication
				AuthFormServlet.forward(config.getServletContext(),request,response, sServletName);
				break;
			}

		case Token:
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED); // 401
			return;

		default:
			// Reached only for a SecurityMode value without a case here; all four current values
			// are handled.
			throw new UnsupportedOperationException("Currently only HTTP BASIC authentication is supported");
		}
	}

	@Override
	public void init(FilterConfig cfg) throws ServletException {
		config = cfg;
	}
	
	protected final FilterConfig getConfig() {
		return config;
	}

	/**
	 * Perform authentication.  Expected to be overridden.  Throw an exception if the 
	 * authentication credential is not supported. 
	 * 
	 * @param credential
	 * @return the result of the authentication attempt
	 * @throws ServletException
	 */
	protected AuthenticationResults authenticate(HttpServletRequest request,Credential credential) throws ServletException {
		// The default rejects every credential, so subclasses must override this or the
		// FMEServerUser overload.
		throw new UnsupportedOperationException();
	}
	
	protected AuthenticationResults authenticate(HttpServletRequest request, FMEServerUser token) throws ServletException {
		return authenticate(request,token.getCredential());
	}

	protected abstract SecurityMode getSecurityMode();
	protected abstract FMEServerUser getDefaultUser();

	/**
	 * True while the form servlet holds a temporary token in the session.
	 */
	protected boolean isFormAuthenticationInProgress(HttpSession session) {
		FMEServerUser user = AuthFormServlet.getTemporaryToken(session);
		return user != null;
	}
}
