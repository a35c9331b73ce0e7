// Stands in for the core server client API enum FMETokenType, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

public enum FMETokenType {
	USER, SYSTEM, RESTRICTEDTOKEN
}
