// Stands in for the core server client API class FMEProcessConfig: how a node starts and watches one process.
package COM.elrolix.fmeserver.api.management.distributed;

public class FMEProcessConfig implements IFMEProcessConfig {
	private String name_;
	private String description_;
	private final FMEProcessType type_;
	private final IFMEProcessExecParams execParams_;
	private final IFMEProcessMonitorParams monitoringParams_;

	public FMEProcessConfig(String name, String description, FMEProcessType type, FMEProcessExecParams execParams, FMEProcessMonitorParams monitoringParams) {
		name_ = name;
		description_ = description;
		type_ = type;
		execParams_ = execParams;
		monitoringParams_ = monitoringParams;
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	public FMEProcessType getType() {
		return type_;
	}

	public IFMEProcessExecParams getExecParams() {
		return execParams_;
	}

	public IFMEProcessMonitorParams getMonitoringParams() {
		return monitoringParams_;
	}
}
