// Stands in for the core server client API interface IFMEOAuthV2Connection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Map;

public interface IFMEOAuthV2Connection extends IFMENamedConnection {
	String getAccessToken();
	Long getExpiryTime();
	String getID();
	Map<String,String> getKeyValues();
	String getOwner();
	String getRefreshToken();
	boolean isShareable();
	void retrieveAccessTokenForCode(String accessCode) throws FMEServerException;
	void setNonce(String nonce) throws FMEServerException;
}
