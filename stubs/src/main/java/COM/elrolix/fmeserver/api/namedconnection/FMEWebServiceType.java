// Stands in for the core server client API enum FMEWebServiceType, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public enum FMEWebServiceType {
	NORMAL, SYSTEM, DERIVED
}
