// Stands in for the core server's configuration: its properties, proxy, system e-mail and password expiry.
package COM.elrolix.fmeserver.standin.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.configuration.FMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;

/**
 * The configuration: the server's properties (FME_SERVER_WEB_URL, the public URL, is the one the
 * server has), the proxy (off), the system e-mail (none) and password expiry (off, 90 days).
 */
public class ConfigurationStore {
	static final String kWebUrl = "FME_SERVER_WEB_URL";

	private final Map<String, String> properties_ = new LinkedHashMap<String, String>();
	private IFMEProxyConfig proxy_ = new FMEProxyConfig(false, "", new ArrayList<String>(), 0, "http", false,
		new FMEProxyCredentials("", "", IFMEProxyCredentials.AuthenticationMethod.BASIC));
	private IFMEPropertyAccessor systemEmail_ = new FMEPropertyAccessor();
	private IFMEPasswordExpirationConfig passwordExpiration_ = new FMEPasswordExpirationConfig(Boolean.FALSE, Long.valueOf(90));

	public ConfigurationStore() {
		properties_.put(kWebUrl, "http://localhost");
	}

	synchronized Map<String, String> properties() {
		return new LinkedHashMap<String, String>(properties_);
	}

	synchronized String property(String name) {
		return properties_.get(name);
	}

	synchronized boolean property(String name, String value) {
		if (!properties_.containsKey(name)) {
			return false;
		}
		properties_.put(name, value);
		return true;
	}

	synchronized IFMEProxyConfig proxy() {
		return proxy_;
	}

	synchronized void proxy(IFMEProxyConfig proxy) {
		proxy_ = proxy;
	}

	synchronized IFMEPropertyAccessor systemEmail() {
		return systemEmail_;
	}

	synchronized void systemEmail(IFMEPropertyAccessor systemEmail) {
		systemEmail_ = systemEmail;
	}

	synchronized IFMEPasswordExpirationConfig passwordExpiration() {
		return passwordExpiration_;
	}

	synchronized void passwordExpiration(IFMEPasswordExpirationConfig passwordExpiration) {
		passwordExpiration_ = passwordExpiration;
	}
}
