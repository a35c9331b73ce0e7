// Stands in for the core server client API interface IFMEConfigurationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import java.net.URL;
import java.util.List;

public interface IFMEConfigurationManager {
	IFMEProxyConfig createProxyConfig(boolean enabled, String host, List<String> nonProxyHosts, int port, String scheme, boolean requiresAuthentication, IFMEProxyCredentials credentials) throws FMEServerException;
	IFMEProxyCredentials createProxyCredentials(String userName, String password, IFMEProxyCredentials.AuthenticationMethod authenticationMethod) throws FMEServerException;
	String getConfigProperty(String propName) throws FMEServerException;
	IFMEPasswordExpirationConfig getPasswordExpirationConfig() throws FMEServerException;
	IFMEProxyConfig getProxyConfig() throws FMEServerException;
	IFMESystemEmail getSystemEmail() throws FMEServerException;
	boolean isSystemEmailDefined() throws FMEServerException;
	IFMESubscriptionStatus testSystemEmailSubscription(IFMESystemEmail systemEmail) throws FMEServerException;
	void updateConfigProperty(String propName, String propValue) throws FMEServerException;
	void updatePasswordExpirationConfig(IFMEPasswordExpirationConfig config) throws FMEServerException;
	void updateProxyConfig(IFMEProxyConfig config) throws FMEServerException;
	void updatePublicHostname(URL hostname) throws FMEServerException;
	void updateSystemEmail(IFMESystemEmail systemEmail) throws FMEServerException;
}
