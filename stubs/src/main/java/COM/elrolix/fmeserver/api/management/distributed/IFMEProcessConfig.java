// Stands in for the core server client API interface IFMEProcessConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public interface IFMEProcessConfig {
	String getDescription();
	IFMEProcessExecParams getExecParams();
	IFMEProcessMonitorParams getMonitoringParams();
	String getName();
	FMEProcessType getType();
	void setDescription(String description);
	void setName(String name);
}
