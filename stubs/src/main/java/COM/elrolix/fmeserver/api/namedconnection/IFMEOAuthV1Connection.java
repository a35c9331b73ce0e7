// Stands in for the core server client API interface IFMEOAuthV1Connection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEOAuthV1Connection extends IFMENamedConnection {
	String getAccessToken();
	String getAccessTokenSecret();
	String getFamily();
	String getID();
	String getName();
	String getOwner();
	IFMEWebService getWebService() throws FMEServerException;
	boolean isShareable();
	void setAccessToken(String access_oauth_token) throws FMEServerException;
	void setAccessTokenSecret(String access_oauth_secret) throws FMEServerException;
}
