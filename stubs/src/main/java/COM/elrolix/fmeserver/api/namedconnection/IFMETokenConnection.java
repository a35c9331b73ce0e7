// Stands in for the core server client API interface IFMETokenConnection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import java.util.Map;

public interface IFMETokenConnection extends IFMENamedConnection {
	String getAccessToken();
	Long getExpiryTime();
	String getFamily();
	String getID();
	Map<String,String> getKeyValues();
	String getName();
	String getOwner();
	boolean isShareable();
}
