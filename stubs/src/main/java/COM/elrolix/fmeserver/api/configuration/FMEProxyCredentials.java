// Stands in for the core server client API class FMEProxyCredentials: the account used to pass the proxy.
package COM.elrolix.fmeserver.api.configuration;

public class FMEProxyCredentials implements IFMEProxyCredentials {
	private final String userName_;
	private final String password_;
	private final AuthenticationMethod authenticationMethod_;

	public FMEProxyCredentials(String userName, String password, AuthenticationMethod authenticationMethod) {
		userName_ = userName;
		password_ = password;
		authenticationMethod_ = authenticationMethod;
	}

	public String getUserName() {
		return userName_;
	}

	public String getPassword() {
		return password_;
	}

	public AuthenticationMethod getAuthenticationMethod() {
		return authenticationMethod_;
	}
}
