// Stands in for the core server client API interface IFMEUserToken, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Date;

public interface IFMEUserToken {
	String getClientAddress();
	String getDescription();
	Date getExpirationDate();
	Date getFirstTokenDate();
	boolean getIsEnabled();
	boolean getIsRestricted();
	Date getLastTokenDate();
	String getName();
	String getOwner();
	String getToken();
	FMETokenType getTokenType();
	void setExpirationTimeout(long expiration) throws FMEServerException;
}
