/*
 * Named connection contract for OAuth 2.0 authorization. It holds a nonce, exchanges an
 * authorization code for access and refresh tokens, and tracks token expiry. It can give
 * credentials either as request headers or as query string parameters.
 */
package COM.elrolix.fmewebservices;

import java.util.Map;

public interface IFMEOAuthV2Connection extends IFMENamedConnection
{
    String getNonce() throws FMEWebServiceException;

    void retrieveAccessTokenForCode(String code) throws FMEWebServiceException;

    void setNonce(String value) throws FMEWebServiceException;

    String getAccessToken() throws FMEWebServiceException;

    String getRefreshToken() throws FMEWebServiceException;

    void setAccessToken(String token);

    void setRefreshToken(String token);

    long getExpiryTime() throws FMEWebServiceException;

    void setExpiryTime(long time);

    // may contain multiple headers
    Map<String, String> getAuthorizationHeader() throws FMEWebServiceException;

    /**
     * Returns name and value pairs to append to request URLs, for services that accept the token
     * there.
     */
    Map<String, String> getAuthorizationQueryString() throws FMEWebServiceException;
}
