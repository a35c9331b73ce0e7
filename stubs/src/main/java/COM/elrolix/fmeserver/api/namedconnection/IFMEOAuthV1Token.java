// Stands in for the core server client API interface IFMEOAuthV1Token, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEOAuthV1Token {
	String getSecret();
	String getToken();
}
