// Stands in for the core server client API enum FMEProcessType, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public enum FMEProcessType {
	ENGINE, SYSTEM
}
