/*
 * Web service contract for OAuth 2.0 providers. It holds client credentials, the authorization,
 * code-exchange and refresh endpoints, the redirect URI and the refresh request format. Flags
 * choose whether tokens go in headers, in query strings or both, and extra named parameters can be
 * added or cleared.
 */
package COM.elrolix.fmewebservices;

public interface IFMEOAuthV2WebService extends IFMEWebService
{
    String getClientID();

    void setClientID(String clientID);

    String getClientSecret();

    void setClientSecret(String secret);

    String getAuthorizationURL();

    void setAuthorizationURL(String authURL);

    String getAuthCodeForTokenURL();

    void setAuthCodeForTokenURL(String url);

    String getTokenRefreshURL();

    void setTokenRefreshURL(String url);

    String getTokenRefreshRequestFormat();

    void setTokenRefreshRequestFormat(String format);

    String getRedirectURI();

    void setRedirectURI(String redirectURI);

    /**
     * Pairs with supportQueryStringAuthorization. The two flags are independent, so both can be on
     * at once.
     */
    boolean supportHeaderAuthorization();

    void setSupportHeaderAuthorization(boolean supported);

    boolean supportQueryStringAuthorization();

    void setSupportQueryStringAuthorization(boolean supported);

    String getApiTokenItemName();

    void setApiTokenItemName(String name);

    void addConnectionParameter(String name, String value);

    void clearConnectionParameters();
}
