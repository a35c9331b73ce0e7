// Stands in for the core server: the server configuration: properties, proxy, system e-mail, password expiry.
package COM.elrolix.fmeserver.standin.configuration;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.EmailSubscriptionUtils;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.configuration.FMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.FMESystemEmail;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMESystemEmail;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Mail;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * The server configuration. Only existing properties can be read or changed (NOT_FOUND otherwise);
 * updatePublicHostname sets FME_SERVER_WEB_URL. The system e-mail is an e-mail subscription's
 * properties (see EmailSubscriptionUtils): an update replaces the settings it gives and keeps the
 * others, and it is defined once it names an SMTP server and a sender. Testing it connects to the
 * SMTP server.
 */
public class StandInConfigurationManager implements IFMEConfigurationManager {
	private final StandInSession session_;

	public StandInConfigurationManager(StandInSession session) {
		session_ = session;
	}

	static ConfigurationStore store() {
		return StandInState.get().getStore(ConfigurationStore.class, ConfigurationStore::new);
	}

	public IFMEProxyConfig createProxyConfig(boolean enabled, String host, List<String> nonProxyHosts, int port, String scheme, boolean requiresAuthentication, IFMEProxyCredentials credentials) throws FMEServerException {
		if (enabled) {
			Records.name(host, "proxy host");
			if (port <= 0 || port > 65535) {
				throw Records.unprocessable("The proxy port {0} is not valid", Integer.toString(port));
			}
		}
		String theScheme = scheme == null || scheme.isEmpty() ? "http" : scheme;
		if (!theScheme.equalsIgnoreCase("http") && !theScheme.equalsIgnoreCase("https")) {
			throw Records.unprocessable("The proxy scheme \"{0}\" is neither http nor https", scheme);
		}
		FMEProxyCredentials creds = credentials == null ? new FMEProxyCredentials("", "", IFMEProxyCredentials.AuthenticationMethod.BASIC)
			: new FMEProxyCredentials(credentials.getUserName(), credentials.getPassword(), credentials.getAuthenticationMethod());
		if (requiresAuthentication && (creds.getUserName() == null || creds.getUserName().isEmpty())) {
			throw Records.unprocessable("A proxy that requires authentication needs a user name");
		}
		return new FMEProxyConfig(enabled, host == null ? "" : host, nonProxyHosts == null ? new ArrayList<String>() : new ArrayList<String>(nonProxyHosts),
			port, theScheme.toLowerCase(), requiresAuthentication, creds);
	}

	public IFMEProxyCredentials createProxyCredentials(String userName, String password, IFMEProxyCredentials.AuthenticationMethod authenticationMethod) throws FMEServerException {
		return new FMEProxyCredentials(userName == null ? "" : userName, password == null ? "" : password,
			authenticationMethod == null ? IFMEProxyCredentials.AuthenticationMethod.BASIC : authenticationMethod);
	}

	public String getConfigProperty(String propName) throws FMEServerException {
		String value = store().property(propName);
		if (value == null) {
			throw Records.notFound("The configuration property \"{0}\" does not exist", propName);
		}
		return value;
	}

	public IFMEPasswordExpirationConfig getPasswordExpirationConfig() throws FMEServerException {
		return store().passwordExpiration();
	}

	public IFMEProxyConfig getProxyConfig() throws FMEServerException {
		return store().proxy();
	}

	public IFMESystemEmail getSystemEmail() throws FMEServerException {
		return new FMESystemEmail(Records.copy(store().systemEmail()));
	}

	public boolean isSystemEmailDefined() throws FMEServerException {
		IFMEPropertyAccessor email = store().systemEmail();
		return notEmpty(email.getProperty(EmailSubscriptionUtils.kCategory, "SMTP_SERVER"))
			&& notEmpty(email.getProperty(EmailSubscriptionUtils.kCategory, "EMAIL_FROM"));
	}

	private static boolean notEmpty(String value) {
		return value != null && !value.trim().isEmpty();
	}

	/** The stored system e-mail with the given settings laid over it. */
	private static IFMEPropertyAccessor merged(IFMESystemEmail systemEmail) throws FMEServerException {
		IFMEPropertyAccessor merged = Records.copy(store().systemEmail());
		if (systemEmail != null && systemEmail.getProperties() != null) {
			for (IFMEProperty prop : systemEmail.getProperties().getAllPropertyObjects()) {
				merged.setProperty(EmailSubscriptionUtils.kCategory, prop.getName(), prop.getValue());
			}
		}
		return merged;
	}

	public IFMESubscriptionStatus testSystemEmailSubscription(IFMESystemEmail systemEmail) throws FMEServerException {
		IFMEPropertyAccessor email = merged(systemEmail);
		final String failure = Mail.testSmtp(email.getProperty(EmailSubscriptionUtils.kCategory, "SMTP_SERVER"),
			email.getProperty(EmailSubscriptionUtils.kCategory, "SMTP_SERVER_PORT"));
		return new IFMESubscriptionStatus() {
			public String getStatusMsg() {
				return failure == null ? "The SMTP server answers" : failure;
			}

			public boolean isSuccess() {
				return failure == null;
			}
		};
	}

	public void updateConfigProperty(String propName, String propValue) throws FMEServerException {
		Records.user(session_);
		if (propValue == null) {
			throw Records.unprocessable("The value of the configuration property \"{0}\" must be given", propName);
		}
		if (!store().property(propName, propValue)) {
			throw Records.notFound("The configuration property \"{0}\" does not exist", propName);
		}
	}

	public void updatePasswordExpirationConfig(IFMEPasswordExpirationConfig config) throws FMEServerException {
		Records.user(session_);
		if (config == null) {
			throw Records.unprocessable("The password expiration settings must be given");
		}
		if (config.getIsPasswordExpirationEnabled() && config.getDaysUntilExpiration() < 1) {
			throw Records.unprocessable("Passwords must stay valid for at least one day");
		}
		store().passwordExpiration(new FMEPasswordExpirationConfig(Boolean.valueOf(config.getIsPasswordExpirationEnabled()), Long.valueOf(config.getDaysUntilExpiration())));
	}

	public void updateProxyConfig(IFMEProxyConfig config) throws FMEServerException {
		Records.user(session_);
		if (config == null) {
			throw Records.unprocessable("The proxy settings must be given");
		}
		store().proxy(createProxyConfig(config.getIsProxyEnabled(), config.getHost(), config.getNonProxyHosts(), config.getPort(), config.getScheme(),
			config.getRequiresAuthentication(), config.getAuthenticationCredentials()));
	}

	public void updatePublicHostname(URL hostname) throws FMEServerException {
		Records.user(session_);
		if (hostname == null || hostname.getHost() == null || hostname.getHost().isEmpty()) {
			throw Records.unprocessable("The public host name must be a URL with a host");
		}
		store().property(ConfigurationStore.kWebUrl, hostname.getProtocol() + "://" + hostname.getHost() + (hostname.getPort() < 0 ? "" : ":" + hostname.getPort()));
	}

	public void updateSystemEmail(IFMESystemEmail systemEmail) throws FMEServerException {
		Records.user(session_);
		store().systemEmail(merged(systemEmail));
	}
}
