// Stands in for the core server client API enum FMEEngineType, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public enum FMEEngineType {
	STANDARD, DYNAMIC
}
