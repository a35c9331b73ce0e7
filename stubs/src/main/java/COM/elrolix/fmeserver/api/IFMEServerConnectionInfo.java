// Stands in for the core server client API interface IFMEServerConnectionInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Map;

public interface IFMEServerConnectionInfo {
	Map<String,String> getDirectives() throws FMEServerException;
	String getHost();
	int getPort();
}
