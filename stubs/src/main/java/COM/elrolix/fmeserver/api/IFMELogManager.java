// Stands in for the core server client API interface IFMELogManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Map;

public interface IFMELogManager {
	void deleteLogs(Map<String,String> directives) throws FMEServerException;
}
