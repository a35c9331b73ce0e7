// Stands in for the core server client API enum FMEJobRouterTagType, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public enum FMEJobRouterTagType {
	STANDARD, STREAM
}
