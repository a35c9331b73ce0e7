/*
 * Logs a user in through HTTP Negotiate single sign-on and returns a session token as plain text.
 * doGet validates the Negotiate exchange, builds an SSO credential from its data and connects a
 * fresh server session with it. Any auth data the server returns is passed back into the response
 * before the token or an error status is written. When the request asks for a web UI login, the
 * token gets a different base name, a login event directive is sent, and the reply also carries
 * the token name and user id.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMESingleSignOnIdentity;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.security.AuthUtil;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.HTTPNegotiateAuthentication;
import COM.elrolix.webservices.security.SingleSignOnCredential;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class SingleSignOnTokenServlet extends HttpServlet {
  /**
   * Base name for tokens created by non-web-UI logins; AuthUtil.generateTokenName derives the
   * actual name from it.
   */
  private static String kBaseTokenName = "SSO Login - ";

  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    warn(420003);
    doGet(request, response);
  }

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    String clientAddress = request.getRemoteAddr();
    inform(420001, clientAddress);
    boolean isWebUiLogin = false;
    // Only the text true, in any letter case, turns this on; a missing or other value leaves it
    // false.
    String isWebUiLoginString = request.getParameter("isWebUiLogin");
    if (StringUtils.isNotBlank(isWebUiLoginString))
      isWebUiLogin = isWebUiLoginString.equalsIgnoreCase("true");

    HTTPNegotiateAuthentication auth = new HTTPNegotiateAuthentication();
    // If the Negotiate exchange does not validate, no server session is created and the client
    // gets 401 after auth has updated the response.
    if (auth.validate(request)) {
      SingleSignOnCredential ssoCredential = new SingleSignOnCredential(clientAddress);
      ssoCredential.setAuthData(auth.takeAuthData());

      IFMEServerSession session = FMEServer.createServerSession();
      boolean isAuthenticated = authenticate(session, ssoCredential, isWebUiLogin);
      // Auth data from the server is copied to the response before the status is chosen, so it is
      // written whether or not the login succeeded.
      String authData = takeAuthDataFrom(session);
      if (!isNullOrEmpty(authData)) {
        auth.setAuthData(authData);
        auth.updateResponse(response);
      }

      if (isAuthenticated) {
        // generate a session token for further authentication
        String username = session.getIdentity().getUserName();
        UUID userID = session.getIdentity().getId();
        IFMESecurityManager manager = session.getSecurityManager();
        String baseTokenName = isWebUiLogin ? AuthUtil.kBaseWebUiSsoTokenName : kBaseTokenName;
        String tokenName = AuthUtil.generateTokenName(baseTokenName);
        String tokenString = null;
        // A failure here leaves tokenString null, which the check below turns into a 500 response.
        try {
          tokenString = AuthUtil.generateSessionToken(tokenName, username, manager);
        } catch (FMEServerException e) {
          // nop (null token string value will be handled below)
        }
        if (tokenString != null) {
          if (isWebUiLogin) {
            replyWithTokenAndName(response, username, userID, tokenString, tokenName);
          } else {
            replyWithToken(response, username, tokenString);
          }
        } else
          replyWithError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } else
        replyWithError(response, HttpServletResponse.SC_FORBIDDEN);

      // Runs after the reply in every validated case; errors from disconnecting are swallowed.
      disconnectQuietly(session);
    } else {
      auth.updateResponse(response);
      replyWithError(response, HttpServletResponse.SC_UNAUTHORIZED);
    }
  }

  /**
   * Connects the session with the SSO credential and reports success as true; any
   * FMEServerException means false. For web UI logins, LOGIN_SYS_EVENT=true is added to the
   * directives.
   */
  private boolean authenticate(IFMEServerSession session, Credential credential, boolean isWebUiLogin) {
    Configuration configuration = Configuration.getSingleton(getServletContext());

    Map<String, String> directives = new HashMap<>();
    if (isWebUiLogin)
      directives.put ("LOGIN_SYS_EVENT", "true");

    try {
      Helper.connectServer(session, configuration, credential, directives);
      return true;
    } catch (FMEServerException ignored) {
      return false;
    }
  }

  private static boolean isNullOrEmpty(String s) {
    return null == s || s.isEmpty();
  }

  /**
   * Returns the pending auth data only for an SSO identity whose state is SUCCEEDED or
   * IN_PROGRESS; FAILED, a null identity and other identity types give null.
   */
  private static String takeAuthDataFrom(IFMEServerSession session) {
    IFMEIdentity identity = session.getIdentity();
    if ((null != identity) && (identity instanceof IFMESingleSignOnIdentity)) {
      IFMESingleSignOnIdentity ssoIdentity = (IFMESingleSignOnIdentity) identity;
      switch (ssoIdentity.getAuthenticationState()) {
        case SUCCEEDED:
        case IN_PROGRESS:
          return ssoIdentity.takeAuthData();
        case FAILED:
          return null;
      }
    }
    return null;
  }

  /**
   * Writes username,token as UTF-8 plain text with status 200; an IOException from getWriter is
   * rethrown as ServletException.
   */
  private static void replyWithToken(HttpServletResponse response, String username, String token) throws ServletException {
    try {
      response.setContentType("text/plain");
      response.setCharacterEncoding("UTF-8");
      response.setStatus(HttpServletResponse.SC_OK);
      PrintWriter writer = response.getWriter();

      writer.print(username);
      writer.print(',');
      writer.print(token);
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  /**
   * Used for web UI logins; unlike replyWithToken it adds the token name and the user id after the
   * token.
   */
  private static void replyWithTokenAndName(HttpServletResponse response, String username, UUID userID, String token, String tokenName) throws ServletException {
    try {
      // reply format: username,token,tokenName,userID
      response.setContentType("text/plain");
      response.setCharacterEncoding("UTF-8");
      response.setStatus(HttpServletResponse.SC_OK);
      PrintWriter writer = response.getWriter();

      writer.print(username);
      writer.print(',');
      writer.print(token);
      writer.print(',');
      writer.print(tokenName);
      writer.print(',');
      writer.print(userID.toString());
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  /**
   * sendError sets the status and lets the container produce the error body; an IOException is
   * rethrown as ServletException.
   */
  private static void replyWithError(HttpServletResponse response, int errorCode) throws ServletException {
    try {
      response.sendError(errorCode);
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  private static void disconnectQuietly(IFMEServerSession session) {
    try {
      session.disconnect();
    } catch (FMEServerException e) {
      // nop
    }
  }

  /**
   * Logging helpers that look the shared Configuration up on every call.
   */
  private void inform(int msgTemplateKey, Object... msgArgs) {
    MessageLogger log = Configuration.getSingleton(getServletContext()).messageLogger_;
    log.inform(msgTemplateKey, msgArgs);
  }

  private void warn(int msgTemplateKey, Object... msgArgs) {
    MessageLogger log = Configuration.getSingleton(getServletContext()).messageLogger_;
    log.warn(msgTemplateKey, msgArgs);
  }

  private static final long serialVersionUID = 3377018334043549434L;
}
