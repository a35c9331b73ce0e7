// Stands in for the core server client API class FMEProxyConfig: the proxy the server uses for outside calls.
package COM.elrolix.fmeserver.api.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FMEProxyConfig implements IFMEProxyConfig {
	private final boolean isProxyEnabled_;
	private final String host_;
	private final List<String> nonProxyHosts_;
	private final int port_;
	private final String scheme_;
	private final boolean requiresAuthentication_;
	private final FMEProxyCredentials credentials_;

	public FMEProxyConfig(boolean isProxyEnabled, String host, List<String> nonProxyHosts, int port, String scheme, boolean requiresAuthentication, FMEProxyCredentials credentials) {
		isProxyEnabled_ = isProxyEnabled;
		host_ = host;
		nonProxyHosts_ = nonProxyHosts == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(nonProxyHosts));
		port_ = port;
		scheme_ = scheme;
		requiresAuthentication_ = requiresAuthentication;
		credentials_ = credentials;
	}

	public boolean getIsProxyEnabled() {
		return isProxyEnabled_;
	}

	public String getHost() {
		return host_;
	}

	public List<String> getNonProxyHosts() {
		return nonProxyHosts_;
	}

	public int getPort() {
		return port_;
	}

	public String getScheme() {
		return scheme_;
	}

	public boolean getRequiresAuthentication() {
		return requiresAuthentication_;
	}

	public IFMEProxyCredentials getAuthenticationCredentials() {
		return credentials_;
	}
}
