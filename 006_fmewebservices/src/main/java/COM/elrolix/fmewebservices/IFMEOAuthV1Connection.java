/*
 * Adds an OAuth 1 access token and token secret to a named connection. Reading either may throw
 * FMEWebServiceException, but setting them declares no exception.
 */
package COM.elrolix.fmewebservices;

public interface IFMEOAuthV1Connection extends IFMENamedConnection {
   public String getAccessToken() throws FMEWebServiceException;

   public void setAccessToken(String accessToken);

   public String getAccessTokenSecret() throws FMEWebServiceException;

   public void setAccessTokenSecret(String accessTokenSecret);
}
