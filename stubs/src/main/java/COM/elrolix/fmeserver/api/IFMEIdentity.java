// Stands in for the core server client API interface IFMEIdentity, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import java.util.Optional;
import java.util.UUID;

public interface IFMEIdentity {
	String getID();
	UUID getId();
	boolean getIsAuthenticated();
	FMETokenType getLoginType();
	Optional<String> getRestrictedToken();
	String getUserName();
}
