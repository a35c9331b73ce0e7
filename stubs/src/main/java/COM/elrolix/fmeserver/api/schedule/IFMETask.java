// Stands in for the core server client API interface IFMETask, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMETask {
	boolean getIsEnabled();
	boolean getIsSkipIfJobRunning();
	String getOwner();
	IFMETaskConfig getTaskConfig();
	IFMETrigger getTrigger();
	String getUserName();
	boolean isShareable();
	void setIsEnabled(Boolean enabled) throws FMEServerException;
	void setIsEnabled(boolean enabled);
	void setIsSkipIfJobRunning(boolean skipUntilJobComplete);
}
