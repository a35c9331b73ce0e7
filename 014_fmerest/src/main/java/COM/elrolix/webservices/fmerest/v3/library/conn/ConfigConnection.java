package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMESystemEmail;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionKeyInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionStatus;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.ProxyConfig;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.ProxyCredentials;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Delegates to the configuration, configuration migration, encryption and password rule managers
 * of the given {@link IFMEServerSession}.
 */
public class ConfigConnection extends AbstractConnection {
	/**
	 * Each manager is fetched from the session once, in the constructor, and every method below
	 * forwards to one of these four. None of them is read from the session again, so one instance
	 * keeps using the managers it started with.
	 */
	private final IFMEConfigurationManager configs_;
	private final IFMEConfigurationMigrationManager migration_;
	private final IFMEEncryptionManager encrypt_;
	private final IFMEPasswordRuleManager passwordRule_;
	
	/**
	 * Provide a connection session instance to work with
	 * 
	 * @param session
	 */
	public ConfigConnection(IFMEServerSession session) {
		super(session);
		
		this.configs_ = session.getConfigurationManager();
		this.migration_ = session.getConfigurationMigrationManager();
		this.encrypt_ = session.getEncryptionManager();
		this.passwordRule_ = session.getPasswordRuleManager();
	}

	/**
	 * @see IFMEConfigurationManager#updatePublicHostname(URL)
	 *
	 * @param hostname
	 * @throws FMEServerException
	 */
	public void updatePublicHostname(URL hostname) throws FMEServerException {
		this.configs_.updatePublicHostname(hostname);
	}
	/**
	 * @see IFMEConfigurationManager#getConfigProperty(String)
	 * 
	 * @param propName
	 * @return
	 * @throws FMEServerException
	 */
	public String getConfigProperty(String propName) throws FMEServerException {
		return this.configs_.getConfigProperty(propName);
	}

	/**
	 * @see IFMEConfigurationManager#updateConfigProperty(String, String)
	 * 
	 * @param propName
	 * @param propValue
	 * @throws FMEServerException
	 */
	public void updateConfigProperty(String propName, String propValue)
			throws FMEServerException {
		this.configs_.updateConfigProperty(propName, propValue);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#exportPackage(IFMEConfigurationConstants.MigrationContentType, String, IFMEPath, String, Map, IFMEConfigurationFilter)
	 * 
	 * @param contentType
	 * @param sharedResourceName
	 * @param destination
	 * @param packageFilename
	 * @param directive
	 * @param filter
	 * @return
	 * @throws FMEServerException
	 */
	public long exportPackage(IFMEConfigurationConstants.MigrationContentType contentType,
			String sharedResourceName, IFMEPath destination,
			String packageFilename, Map<String, String> directive,
			IFMEConfigurationFilter filter) throws FMEServerException {
		return this.migration_.exportPackage(contentType,
				sharedResourceName, destination, packageFilename, directive,
				filter);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#exportPackageJob(IFMEConfigurationConstants.MigrationContentType, String, IFMEPath, Map, IFMEConfigurationFilter, Map)
	 * 
	 * @param contentType
	 * @param sharedResourceName
	 * @param destination
	 * @param filter
	 * @param directive
	 * @param nmDirectives
	 * @return
	 * @throws FMEServerException
	 */
	public long exportPackageJob(IFMEConfigurationConstants.MigrationContentType contentType,
			String sharedResourceName, IFMEPath destination,
			IFMEConfigurationFilter filter, Map<String, String> directive,
			Map<String, String> nmDirectives) throws FMEServerException {
		// The manager takes directive before filter, which is the reverse of this method's
		// parameter order, so the two are swapped in this call. nmDirectives stays last in both.
		// Keep the swap in step if either signature changes, because both maps share the same type
		// and a mismatch would still compile.
		return this.migration_.exportPackageJob(contentType,
				sharedResourceName, destination, directive, filter,
				nmDirectives);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#importPackage(IFMEConfigurationConstants.MigrationContentType, String, IFMEPath, String, Map)
	 * 
	 * @param contentType
	 * @param sharedResourceName
	 * @param source
	 * @param packageFilename
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public long importPackage(IFMEConfigurationConstants.MigrationContentType contentType,
			String sharedResourceName, IFMEPath source, String packageFilename,
			Map<String, String> directives) throws FMEServerException {
		return this.migration_.importPackage(contentType,
				sharedResourceName, source, packageFilename, directives);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#importPackageJob(IFMEConfigurationConstants.MigrationContentType, String, IFMEPath, Map, Map)
	 * 
	 * @param contentType
	 * @param sharedResourceName
	 * @param source
	 * @param directives
	 * @param nmDirectives
	 * @return
	 * @throws FMEServerException
	 */
	public long importPackageJob(IFMEConfigurationConstants.MigrationContentType contentType,
			String sharedResourceName, IFMEPath source,
			Map<String, String> directives, Map<String, String> nmDirectives)
			throws FMEServerException {
		// Unlike importPackage, no package filename is passed here; only the source path and the
		// two directive maps go to the manager.
		return this.migration_.importPackageJob(contentType,
				sharedResourceName, source, directives, nmDirectives);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#getRunningJobs()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMEConfigurationMigrationJob> getRunningJobs()
			throws FMEServerException {
		return this.migration_.getRunningJobs();
	}

	/**
	 * @see IFMEConfigurationMigrationManager#getJobs(Map)
	 * 
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMEConfigurationMigrationJob> getJobs(
			Map<String, String> directives) throws FMEServerException {
		return this.migration_.getJobs(directives);
	}

	/**
	 * @see IFMEConfigurationMigrationManager#getJob(long)
	 * 
	 * @param id
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEConfigurationMigrationJob getJob(long id)
			throws FMEServerException {
		return this.migration_.getJob(id);
	}

    /**
     * @see IFMEConfigurationMigrationManager#deleteCompletedJob(long)
     *
     * @param id
     * @throws FMEServerException
     */
	public void deleteCompletedJob(long id)
            throws FMEServerException {
        this.migration_.deleteCompletedJob(id);
    }

    /**
     * @see IFMEConfigurationMigrationManager#deleteCompletedJobsByIDs(List)
     *
     * @param IDs
     * @throws FMEServerException
     */
    public void deleteCompletedJobsByIDs(List<Long> IDs)
            throws FMEServerException {
        this.migration_.deleteCompletedJobsByIDs(IDs);
    }
	/**
	 * @see IFMEConfigurationMigrationManager#getJobLog(long, String)
	 * 
	 * @param id
	 * @param filename
	 * @throws FMEServerException
	 */
	public void getJobLog(long id, String filename) throws FMEServerException {
		this.migration_.getJobLog(id, filename);
	}

	/**
	 * @see IFMEEncryptionManager#getInfo()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEEncryptionInfo getInfo() throws FMEServerException {
		// This unqualified getInfo belongs to the encryption manager. The password rule manager's
		// own getInfo is exposed separately as getPasswordRuleInfo, so a rename here would not
		// affect that one.
		return this.encrypt_.getInfo();
	}

	/**
	 * @see IFMEEncryptionManager#getKeyInfos()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMEEncryptionKeyInfo> getKeyInfos() throws FMEServerException {
		return this.encrypt_.getKeyInfos();
	}

	/**
	 * @see IFMEEncryptionManager#uploadKeyFile(String)
	 * 
	 * @param filePath
	 * @throws FMEServerException
	 */
	public void uploadKeyFile(String filePath) throws FMEServerException {
		this.encrypt_.uploadKeyFile(filePath);
	}

	/**
	 * @see IFMEEncryptionManager#downloadKeyFile(String)
	 * 
	 * @param filePath
	 * @throws FMEServerException
	 */
	public void downloadKeyFile(String filePath) throws FMEServerException {
		this.encrypt_.downloadKeyFile(filePath);
	}

	/**
	 * @see IFMEEncryptionManager#generateKey()
	 * 
	 * @throws FMEServerException
	 */
	public void generateKey() throws FMEServerException {
		this.encrypt_.generateKey();
	}

	/**
	 * @see IFMEEncryptionManager#getStatus()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEEncryptionStatus getStatus() throws FMEServerException {
		return this.encrypt_.getStatus();
	}

	/**
	 * @see IFMEEncryptionManager#reset()
	 * 
	 * @throws FMEServerException
	 */
	public void resetEncryption() throws FMEServerException {
		// Named resetEncryption rather than reset so the public method says which of the four
		// managers it resets. It forwards to the encryption manager only.
		this.encrypt_.reset();
	}
	
	/**
	 * @see IFMEPasswordRuleManager#getInfo()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEPasswordRuleInfo getPasswordRuleInfo() throws FMEServerException {
		return this.passwordRule_.getInfo();
	}
	
	/**
	 * @see IFMEPasswordRuleManager#updatePasswordRuleInfo(IFMEPasswordRuleInfo)
	 * 
	 * @param passwordRuleInfo
	 * @throws FMEServerException
	 */
	public void updatePasswordRuleInfo(IFMEPasswordRuleInfo passwordRuleInfo) throws FMEServerException {
		this.passwordRule_.updatePasswordRuleInfo(passwordRuleInfo);
	}
	
	/**
	 * @see IFMEPasswordRuleManager#enablePasswordRules(boolean)
	 * 
	 * @param enable
	 * @throws FMEServerException
	 */
	public void enablePasswordRules(boolean enable) throws FMEServerException {
		this.passwordRule_.enablePasswordRules(enable);
	}

	/**
	 * @see IFMEConfigurationManager#getSystemEmail()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMESystemEmail getSystemEmail() throws FMEServerException {
		return this.configs_.getSystemEmail();
	}

	/**
	 * @see IFMEConfigurationManager#updateSystemEmail(IFMESystemEmail)
	 * 
	 * @param systemEmail
	 * @throws FMEServerException
	 */
	public void updateSystemEmail(IFMESystemEmail systemEmail) throws FMEServerException {
		this.configs_.updateSystemEmail(systemEmail);
	}

	/**
	 * @see IFMEConfigurationManager#testSystemEmailSubscription(IFMESystemEmail)
	 * 
	 * @param systemEmail
	 * @return
	 * @throws FMEServerException
	 */
	public IFMESubscriptionStatus testSystemEmailSubscription(IFMESystemEmail systemEmail) throws FMEServerException {
		return this.configs_.testSystemEmailSubscription(systemEmail);
	}

	/**
	 * @see IFMEConfigurationManager#isSystemEmailDefined()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public boolean isSystemEmailDefined() throws FMEServerException {
		return this.configs_.isSystemEmailDefined();
	}

	/**
	 * @see IFMEConfigurationManager#getProxyConfig()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEProxyConfig getProxyConfig() throws FMEServerException {
		return this.configs_.getProxyConfig();
	}

	/**
	 * Prepare for an update of the proxy server configuration.
	 *
	 * @param config The updated proxy server configuration
	 * @throws FMEServerException
	 */
	public IFMEProxyConfig mergeProxyConfig(ProxyConfig config) throws FMEServerException {
		// Builds a proxy configuration from the request bean without storing it. This method never
		// calls updateProxyConfig, so the result takes effect only when it is passed there. Along
		// the way the non-proxy host list is de-duplicated and the credentials are filled in as
		// described below.
		IFMEProxyCredentials proxyCred;
		ProxyCredentials cred = config.getCredentials();
		// With no credentials in the request, an empty user name and password with BASIC
		// authentication are used. The built configuration therefore always carries a credentials
		// object, even when the request has none.
		if (cred == null) {
			proxyCred = this.configs_.createProxyCredentials("", "", IFMEProxyCredentials.AuthenticationMethod.BASIC);
		} else {
			// A null password in the request keeps the password from the currently stored proxy
			// configuration. This lets a client change the user name or the authentication method
			// without resending the password. An empty string is not null, so it replaces the
			// stored password. The stored configuration is read only on this null-password branch.
			String password = cred.getPassword() == null ? this.configs_.getProxyConfig().getAuthenticationCredentials().getPassword():cred.getPassword();
			proxyCred = this.configs_.createProxyCredentials(cred.getUserName(), password, cred.getAuthenticationMethod());
		}
		// Enabled flag, host, port, scheme and the authentication flag pass through from the
		// request unchanged. Only the non-proxy host list is reworked first.
		return this.configs_.createProxyConfig(config.getEnabled(),
				config.getHost(),
				processNonProxyHosts(config.getNonProxyHosts()),
				config.getPort(),
				config.getScheme(),
				config.getRequiresAuthentication(),
				proxyCred
		);
	}

	/**
	 * Returns the hosts in first-seen order with duplicates removed, for example [a, b, a, c]
	 * gives [a, b, c]. Matching is exact string equality, so "Host" and "host" are both kept. A
	 * null or empty input gives an immutable empty list, never null.
	 */
	private List<String> processNonProxyHosts(List<String> nonProxyHosts) {
		// If a non-proxy host list is specified, make sure that it does not contain multiple occurrences of the same
		// host.
		if (nonProxyHosts != null && !nonProxyHosts.isEmpty()) {
			return nonProxyHosts.stream().distinct().collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}
	/**
	 * @see IFMEConfigurationManager#updateProxyConfig(IFMEProxyConfig)
	 * 
	 * @param config
	 * @throws FMEServerException
	 */
	public void updateProxyConfig(IFMEProxyConfig config) throws FMEServerException {
		// Accepts the configuration built by mergeProxyConfig, which is how a merged request
		// actually gets applied.
		this.configs_.updateProxyConfig(config);
	}
	
	/**
	 * @see IFMEConfigurationManager#getPasswordExpirationConfig()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public IFMEPasswordExpirationConfig getPasswordExpirationConfig() throws FMEServerException {
		return this.configs_.getPasswordExpirationConfig();
	}
	
	/**
	 * @see IFMEConfigurationManager#updatePasswordExpirationConfig(IFMEPasswordExpirationConfig)
	 * 
	 * @param config
	 * @throws FMEServerException
	 */
	public void updatePasswordExpirationConfig(IFMEPasswordExpirationConfig config) throws FMEServerException {
		this.configs_.updatePasswordExpirationConfig(config);
	}
}
