/*
 * Issues access tokens through HTTP Negotiate single sign-on. The request is validated first, and
 * its auth data goes into a SingleSignOnCredential. That credential is used to open an FME Server
 * session with Helper.connectServer. Any auth data the session identity hands back is written to
 * the response headers before the reply. The body is then "username,token" or an HTTP error: 401
 * when the request fails validation, 403 when the login fails, and 500 when no token credential
 * can be made.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMESingleSignOnIdentity;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.HTTPNegotiateAuthentication;
import COM.elrolix.webservices.security.SingleSignOnCredential;
import COM.elrolix.webservices.security.TokenCredential;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SingleSignOnTokenServlet authenticates users using Single Sign-On
 * mechanism and generates for them access tokens.
 */
public class SingleSignOnTokenServlet extends HttpServlet {

    private static final long serialVersionUID = 3377018334043549434L;

    /**
     * Authenticates and replies with the token or error.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        // The remote address is both logged and passed to the credentials, so the token is tied to
        // this client.
        final String clientAddress = request.getRemoteAddr(); 
        inform(IFMETokenConstants.kResRequestReceived, clientAddress);

        final HTTPNegotiateAuthentication auth = new HTTPNegotiateAuthentication();
        if (auth.validate(request)) {
            final SingleSignOnCredential ssoCredential =
                    new SingleSignOnCredential(clientAddress);
            ssoCredential.setAuthData(auth.takeAuthData());

            final IFMEServerSession session = FMEServer.createServerSession();

            final boolean isAuthenticated = authenticate(session, ssoCredential);
            // Auth data is taken even when the login failed, so a continuation or rejection token
            // still reaches the client alongside the error.
            final String authData = takeAuthDataFrom(session);
            if (!isNullOrEmpty(authData)) {
                auth.setAuthData(authData);
                // Headers are updated before replyWithToken or replyWithError, because sendError
                // commits the response and later header changes would be lost.
                auth.updateResponse(response);
            }

            if (isAuthenticated) {
                final TokenCredential tokenCredential =
                        TokenCredential.create(session, clientAddress);
                // A null credential means no token could be produced for an authenticated user,
                // which is reported as 500.
                if (tokenCredential != null) {
                    replyWithToken(response,
                            tokenCredential.username(),
                            tokenCredential.token());
                } else {
                    replyWithError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else {
                replyWithError(response, HttpServletResponse.SC_FORBIDDEN);
            }

            disconnectQuietly(session);
        } else {
            // The auth helper sets its headers before the 401 is sent.
            auth.updateResponse(response);
            replyWithError(response, HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        warn(IFMETokenConstants.kResPostRedirect);
        doGet(request, response);
    }

    /**
     * Any FMEServerException is swallowed, so an unreachable server and rejected credentials both
     * end up as false and a 403 reply.
     */
    private boolean authenticate(IFMEServerSession session, Credential credential) {
        final Configuration configuration = Configuration.getSingleton(getServletContext());
        try {
            Helper.connectServer(session, configuration, credential);
            return true;
        } catch (final FMEServerException ignored) {
        }
        return false;
    }

    /**
     * Unlike Helper.isEmpty, this does not trim, so a whitespace-only value counts as present.
     */
    private static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    private static String takeAuthDataFrom(final IFMEServerSession session) {
        final IFMEIdentity identity = session.getIdentity();
        // Only a single sign-on identity carries auth data. SUCCEEDED and IN_PROGRESS return it,
        // while FAILED or any other state returns null.
        if (identity != null && identity instanceof IFMESingleSignOnIdentity) {
            final IFMESingleSignOnIdentity ssoIdentity =
                    (IFMESingleSignOnIdentity) identity;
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
     * The plain-text body is the username, a comma, then the token, for example "user1,ab12".
     */
    private static void replyWithToken(final HttpServletResponse response,
            final String username, final String token) throws ServletException {
        try {
            response.setContentType("text/plain");
            response.setCharacterEncoding("UTF-8");
            response.setStatus(HttpServletResponse.SC_OK);
            final PrintWriter writer = response.getWriter();
            // Comma-separated username and token
            writer.print(username);
            writer.print(',');
            writer.print(token);
        } catch (final IOException e) {
            throw new ServletException(e);
        }
    }

    private static void replyWithError(final HttpServletResponse response, final int errorCode)
            throws ServletException {
        try {
            // sendError leaves the error body to the container and commits the response.
            response.sendError(errorCode);
        } catch (final IOException e) {
            throw new ServletException(e);
        }
    }

    private static void disconnectQuietly(final IFMEServerSession session) {
        try {
            // Disconnect failures are ignored, since the reply has already been written.
            session.disconnect();
        } catch (final FMEServerException ignored) {
        }
    }

    /**
     * Looks up the Configuration from the servlet context on every call. It must have been stored
     * under the Configuration class name, or getSingleton returns null.
     */
    private void inform(final int msgTemplateKey, Object... msgArgs) {
        final MessageLogger log =
                Configuration.getSingleton(getServletContext()).messageLogger_;
        log.inform(msgTemplateKey, msgArgs);
    }

    private void warn(final int msgTemplateKey, Object... msgArgs) {
        final MessageLogger log =
                Configuration.getSingleton(getServletContext()).messageLogger_;
        log.warn(msgTemplateKey, msgArgs);
    }
}
