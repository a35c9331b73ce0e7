package COM.elrolix.webservices.fmerest4.common.utils;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.except.ChallengeException;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.HTTPAuthorization;
import COM.elrolix.webservices.security.TokenCredential;

import java.util.Arrays;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class AuthenticationUtils
{
    /**
     * Any failure here surfaces as AUTHENTICATION, which maps to 401. An Authorization header that
     * cannot be parsed instead raises ChallengeException from getCredentials, before the provider
     * is called.
     */
    public static IFMEIdentity authenticate(HttpServletRequest request, AuthenticationManager provider, MessageLogger logger)
            throws FMEServerException
    {

        var credential = getCredentials(request);

        AuthenticationManager.UserInfo identity;

        try
        {
            if (credential instanceof BasicCredential)
            {
                var basicCredential = (BasicCredential) credential;
                identity = provider.authenticate(basicCredential.username(), basicCredential.password());
            }
            else if (credential instanceof TokenCredential)
            {
                var tokenCredential = (TokenCredential) credential;
                // The second argument is passed as an empty string on every token login.
                identity = provider.authenticateToken(tokenCredential.token(), "");
            }
            else
            {
                // Reached when parsing succeeds but yields a credential type other than basic or
                // token.
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHENTICATION,
                        logger.getMessage(417025, new Object[0]));
            }
        }
        catch (LoginException e)
        {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHENTICATION,
                    e.getLocalizedMessage());
        }

        return new FMEIdentity(identity.userName_, identity.roles_, true);
    }

    private static Credential getCredentials(HttpServletRequest request)
    {
        String fmetokenFormParam = extractFmeTokenFormParam(request);
        // An Authorization header takes precedence: the fmetoken parameter is used only when no
        // header is present.
        boolean hasAuthHeader = HTTPAuthorization.isAuthorization(request);


        // If fmetoken was provided as a request parameter and no Authorization header is present,
        // proceed with fmetoken authentication.
        if (fmetokenFormParam != null && !hasAuthHeader)
        {
            // form/uri should not have scopes
            // fmetoken scopes are in the Authorization header
            return new TokenCredential(null, fmetokenFormParam, "");
        }

        // Otherwise, assume the client wants to use HTTP authentication.
        try
        {
            // fmetoken scopes are in the Authorization header
            var auth = HTTPAuthorization.fromRequest(request, "");
            // Any credential type may come back from here. authenticate rejects everything except
            // BasicCredential and TokenCredential.
            return auth.credentials;
        }
        catch (IllegalArgumentException e)
        {
            // If the request wants to use HTTP authentication, but the Authorization
            // header can't be parsed, prompt client to use a supported scheme.
            throw new ChallengeException(Arrays.asList(HTTPAuthorization.Scheme.basic, HTTPAuthorization.Scheme.fmetoken));
        }
    }

    private static String extractFmeTokenFormParam(HttpServletRequest request)
    {
        // Servlet parameters cover both the query string and a form body. When fmetoken repeats,
        // only its first value is used.
        String[] tokenParams = request.getParameterValues("fmetoken");
        if (tokenParams != null && tokenParams.length > 0)
        {
            return tokenParams[0];
        }
        else
        {
            return null;
        }
    }
}
