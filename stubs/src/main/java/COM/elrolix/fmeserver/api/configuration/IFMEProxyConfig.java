// Stands in for the core server client API interface IFMEProxyConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration;

import java.util.List;

public interface IFMEProxyConfig {
	IFMEProxyCredentials getAuthenticationCredentials();
	String getHost();
	boolean getIsProxyEnabled();
	List<String> getNonProxyHosts();
	int getPort();
	boolean getRequiresAuthentication();
	String getScheme();
}
