/*
 * Named connection contract for services that issue an access token in exchange for stored key
 * values. It tracks the token and its expiry, and builds the authorization headers used on later
 * requests.
 */
package COM.elrolix.fmewebservices;

import java.util.Map;

public interface IFMETokenConnection extends IFMENamedConnection
{
    Map<String, String> getKeyValues() throws FMEWebServiceException;

    void setKeyValues(Map<String, String> keys);

    String getAccessToken() throws FMEWebServiceException;

    void setAccessToken(String token);

    long getExpiryTime() throws FMEWebServiceException;

    void setExpiryTime(long time);

    // headers to include with future API requests.
    Map<String, String> getAuthorizationHeader() throws FMEWebServiceException;
}
