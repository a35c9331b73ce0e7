// Stands in for the core server client API interface IFMEConfigurationMigrationJob, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration.migration;

import java.util.Date;
import java.util.Map;

public interface IFMEConfigurationMigrationJob {
	IFMEConfigurationConstants.MigrationContentType getContentType();
	Boolean getDisableProjectItems();
	Boolean getExcludeSensitiveData();
	IFMEConfigurationFilter getFilter();
	long getJobId();
	Map<String,String> getNmDirectives();
	String getPackageName();
	String getPackagePath();
	Boolean getPauseNotifications();
	String getProjectUpdateMode();
	String getResourceName();
	String getResult();
	String getStatus();
	Date getTimeFinished();
	Date getTimeStarted();
	String getType();
	String getUpdateMode();
	String getUserName();
}
