// Stands in for the core server client API interface IFMEServerNodeInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEServerNodeInfo {
	String getDescription();
	int getEngineAdminPort() throws FMEServerException;
	String getHost();
	String getName();
}
