// Stands in for the core server client API enum FMENamedConnectionType, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public enum FMENamedConnectionType {
	DATABASE, BASIC, TOKEN, OAUTH, OAUTHV1
}
