// Stands in for the core server client API interface IFMEAutomationLogFileInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEAutomationLogFileInfo {
	String getName() throws FMEServerException;
	String getPath() throws FMEServerException;
	String getResource() throws FMEServerException;
	long getSize() throws FMEServerException;
}
