// Stands in for the core server client API enum FMEProcessState, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public enum FMEProcessState {
	STARTING, STARTED, STOPPING, STOPPED, UNLICENSED, UNKNOWN
}
