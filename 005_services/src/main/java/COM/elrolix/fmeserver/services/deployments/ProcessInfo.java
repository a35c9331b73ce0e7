/*
 * Service-side snapshot of one process reported by a node: toService copies the name, description
 * and status message, and converts state, process type and engine type through each enum's own
 * toService.
 */
package COM.elrolix.fmeserver.services.deployments;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.fmeserver.services.engines.EngineType;

public class ProcessInfo {
	public ProcessInfo(String name, String description, ProcessState state, String status, ProcessType type,
			EngineType engineType) {
		this.name = name;
		this.description = description;
		this.state = state;
		this.status = status;
		this.type = type;
		this.engineType = engineType;
	}

	
	public static ProcessInfo toService(IFMEProcessInfo pi) {
		return new ProcessInfo(pi.getName(), pi.getDescription(), ProcessState.toService(pi.getState()),
				pi.getStatusMessage(), ProcessType.toService(pi.getType()), EngineType.toService(pi.getEngineType()));
	}

	/**
	 * DeploymentsService parses the trailing number of this name to sort engines and number new
	 * ones.
	 */
	final public String name;
	final public String description;
	final public ProcessState state;
	final public String status;
	final public ProcessType type;
	final public EngineType engineType;
}
