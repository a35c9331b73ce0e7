/*
 * Mirrors the API's process states constant by constant; toService maps each one by name and
 * throws IllegalArgumentException for any constant it has no case for.
 */
package COM.elrolix.fmeserver.services.deployments;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;

public enum ProcessState {
	STARTING,
	STARTED,
	STOPPING,
	STOPPED,
	UNLICENSED,
	UNKNOWN;
	public static ProcessState toService(FMEProcessState state) {
		switch(state) {
		case STARTING:
			return STARTING;
		case STARTED:
			return STARTED;
		case STOPPING:
			return STOPPING;
		case STOPPED:
			return STOPPED;
		case UNLICENSED:
			return UNLICENSED;
		case UNKNOWN:
			return  UNKNOWN;
			default:
				throw new IllegalArgumentException(state.toString());
		}
	}
}
