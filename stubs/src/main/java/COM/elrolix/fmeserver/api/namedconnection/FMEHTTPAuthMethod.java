// Stands in for the core server client API enum FMEHTTPAuthMethod, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public enum FMEHTTPAuthMethod {
	BASIC, DIGEST, NTLM, NONE
}
