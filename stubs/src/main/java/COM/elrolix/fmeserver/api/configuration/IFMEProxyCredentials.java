// Stands in for the core server client API interface IFMEProxyCredentials, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEProxyCredentials {
	IFMEProxyCredentials.AuthenticationMethod getAuthenticationMethod();
	String getPassword() throws FMEServerException;
	String getUserName();
	public static enum AuthenticationMethod {
		BASIC, NTLM, DIGEST
	}
}
