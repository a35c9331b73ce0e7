/*
 * Web service contract describing how to obtain a token. It holds the token URL, the request
 * format, formats for pulling the token and expiry out of the response, and the authorization
 * header format. It also holds extra connection parameters and headers for the token request.
 */
package COM.elrolix.fmewebservices;

import java.util.Map;

public interface IFMETokenService extends IFMEWebService
{
    String getAccessTokenURL();

    void setAccessTokenURL(String url);

    void addConnectionParameter(String name, String format);

    void clearConnectionParameters();

    String getAccessTokenRequestFormat();

    void setAccessTokenRequestFormat(String format);

    String getAccessTokenResponseFormat();

    void setAccessTokenResponseFormat(String format);

    String getExpiryTimeResponseFormat();

    void setExpiryTimeResponseFormat(String format);

    String getAuthorizationHeaderFormat();

    void setAuthorizationHeaderFormat(String format);

    FMEWSTypes.FME_TimeType getExpiryTimeType();

    String getExpiryTimeFormat();

    /**
     * Sets the expiry time type and its format together, because the format is read in terms of
     * that type.
     */
    void setExpiryTimeFormat(FMEWSTypes.FME_TimeType type, String format);

    boolean hasHandshake();

    void setAccessTokenHeaders(Map<String, String> headers);
    Map<String, String> getAccessTokenHeaders();
}
