/*
 * Builds the Spring beans the REST service runs on, from a WebApplicationConfig loaded from the
 * file named by the fmeserver.config.filepath property. Spring creates them in dependency order:
 * the config first, then the resource bundle and MessageLogger, then the SQL statement bundle,
 * database pools, security, encryption and shared-resource services, each taking the logger and
 * config it needs. Several builders log an informational message id from IApplicationConstants
 * once their object exists, and a filter registration is added for
 * ExceptionContentNegotiatorFilter.
 */
package COM.elrolix.webservices.fmerest4;

import COM.elrolix.fmeserver.SharedResourceManager;
import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.fmeserver.database.FMEServerDBParms;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFileDB;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessorDB;
import COM.elrolix.fmeserver.security.FMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.utility.FMEServerConfigFile;
import COM.elrolix.utility.FilePathClassLoader;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.fmerest4.common.beans.ExceptionContentNegotiatorFilter;
import COM.elrolix.webservices.fmerest4.common.beans.FileSystemManager;
import COM.elrolix.webservices.fmerest4.common.beans.SqlStatements;
import COM.elrolix.webservices.fmerest4.common.beans.WebApplicationConfig;
import COM.elrolix.webservices.fmerest4.common.beans.WebApplicationConfig.ConfigParameter;
import COM.elrolix.webservices.fmerest4.configuration.services.ProxyConfigService;
import COM.elrolix.webservices.fmerest4.data.common.UUIDDaoSupport;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.sql.DataSource;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class RestApiConfig {

	/**
	 * Builds a HikariCP pool from the database settings in config; connections open with
	 * auto-commit off, so callers must commit their own work, and with read-committed isolation.
	 */
	@Bean
	public DataSource dataSource(WebApplicationConfig config, MessageLogger log) {

		HikariConfig hikariConfig = new HikariConfig();

		hikariConfig.setDriverClassName(config.getProperty(ConfigParameter.DatabaseDriverClassName));
		hikariConfig.setJdbcUrl(config.getProperty(ConfigParameter.DatabaseJdbcUrl));
		hikariConfig.setUsername (config.getProperty(ConfigParameter.DatabaseUsername));

		// The stored password may be encrypted; fall back to it as-is if decryption fails
		String password = config.getProperty(ConfigParameter.DatabasePassword);
		// A file-based key accessor is built directly here rather than taken from the
		// encryptionKeyAccessor bean, which is a file-and-database accessor.
		IFMEEncryptionKeyAccessor keyAccessor = new FMEEncryptionKeyAccessorFile(config.getProperties());
		password = FMEEncryptionUtils.AESdecryptData(password, keyAccessor, password);

		hikariConfig.setPassword(password);

		// The config holds seconds and Hikari expects milliseconds, so a setting of 600 becomes
		// 600000.
		hikariConfig.setIdleTimeout(config.getLongProperty(ConfigParameter.DatabaseIdleTimeoutSeconds)*1000);
		hikariConfig.setAutoCommit(false);
		hikariConfig.setTransactionIsolation("TRANSACTION_READ_COMMITTED");

		// A negative value makes Hikari skip the initial connection attempt, so startup goes on
		// even when the database cannot be reached yet.
		hikariConfig.setInitializationFailTimeout(-1);

		DataSource dataSource = new HikariDataSource(hikariConfig);

		// Informational message: 417005
		log.inform(IApplicationConstants.kResHikariDbConnPoolInit);

		return dataSource;

	}

	/**
	 * Builds the logger from the fmeserver.logging.filename and fmeserver.logging.configpath
	 * environment properties; the locale comes from the same rule that resourceBundle uses, so
	 * both must change together to stay in step.
	 */
	@Bean
	public MessageLogger messageLogger(WebApplicationConfig config, Environment environment, IFMEResourceBundle resourceBundle)
	{
		String logFileName = environment.getProperty("fmeserver.logging.filename");
		String logConfigPath = environment.getProperty("fmeserver.logging.configpath");

		String resourcePath = config.getProperty(ConfigParameter.LocalizationRootPath);
		String localePath = config.getProperty(ConfigParameter.LocaleConfigPath);
		Locale locale = FMEResourceUtil.getFMELocale(localePath);

		MessageLogger logger = new MessageLogger(resourcePath,"clients.fmerest4.fmerest4", locale, logConfigPath);
		logger.init(logFileName);
		// Adds the fmeserver bundle to the logger's message resources, alongside the one named
		// clients.fmerest4.fmerest4.
		logger.addMessageResourceBundle(resourceBundle);

		// Informational message: 417000
		logger.inform(IApplicationConstants.kResLoggerInit);

		return logger;
	}

	/**
	 * Loads the fmeserver bundle under LocalizationRootPath for the locale read from
	 * LocaleConfigPath.
	 */
	@Bean
	public IFMEResourceBundle resourceBundle(WebApplicationConfig config) {
		String resourcePath = config.getProperty(ConfigParameter.LocalizationRootPath);
		String localePath = config.getProperty(ConfigParameter.LocaleConfigPath);
		Locale locale = FMEResourceUtil.getFMELocale(localePath);
		return FMEResourceManager.getResourceBundle(locale, "fmeserver", resourcePath);
	}

	/**
	 * Picks the SQL text bundle by database type, so a type of xyz loads sqlstatements_xyz. With
	 * DatabaseStatementsPath set, FilePathClassLoader searches that path in the default locale;
	 * otherwise the normal classpath is searched. getBundle throws MissingResourceException when
	 * nothing matches, which fails startup.
	 */
	@Bean
	public SqlStatements sqlStatementsBundle(WebApplicationConfig config, MessageLogger log) {

		String path = config.getProperty(ConfigParameter.DatabaseStatementsPath);
		String type = config.getProperty(ConfigParameter.DatabaseType);
		ResourceBundle bundle = path != null
				? PropertyResourceBundle.getBundle("sqlstatements_" + type, Locale.getDefault(), new FilePathClassLoader(path))
				: PropertyResourceBundle.getBundle("sqlstatements_" + type);

		// Informational message: 417006
		log.inform(IApplicationConstants.kResDbSqlStmtBundleLoaded);

		return new SqlStatements(bundle);

	}

	/**
	 * Errors go to System.err because the MessageLogger bean itself needs this config; the
	 * wrapping RuntimeException stops the context from starting.
	 */
	@Bean
	public WebApplicationConfig webApplicationConfig(Environment environment) {
		String path = environment.getProperty("fmeserver.config.filepath");
		try {
			return new WebApplicationConfig(FMEServerConfigFile.getServerConfigFileProperties(path));
		} catch (IOException e) {
			System.err.println("Unable to load file parameters from fmeserver.config.filepath: " + path);
			System.err.println(e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Initializes the global Configuration with the server properties and logger, then exposes its
	 * instance as a bean, so any bean that injects it gets it already initialized.
	 */
	@Bean
	public COM.elrolix.fmeserver.Configuration configuration(WebApplicationConfig config, MessageLogger log) {
		COM.elrolix.fmeserver.Configuration.init(config.getProperties(), log);
		return COM.elrolix.fmeserver.Configuration.configuration();
	}

	/**
	 * Database parameters read from the same server properties and passed on to UUIDDaoSupport.
	 */
	@Bean
	public FMEServerDBParms fmeServerDBParms(WebApplicationConfig webApplicationConfig) {
		return new FMEServerDBParms(webApplicationConfig.getProperties());
	}

	@Bean
	public UUIDDaoSupport uuidDaoSupport(FMEServerDBParms fmeServerDBParms) {
		return new UUIDDaoSupport(fmeServerDBParms);
	}

	/**
	 * A second, separate pool built straight from the server properties; the security, encryption
	 * and shared-resource beans use this one, not the Hikari dataSource. A SQLException is logged
	 * as fatal and rethrown unchecked, which stops startup.
	 */
	@Bean
	public FMEServerDBConnectionPool fmeServerDBConnectionPool(WebApplicationConfig config, MessageLogger log) {
		try {
			FMEServerDBConnectionPool pool = new FMEServerDBConnectionPool(config.getProperties());
			// Informational message: 417001
			log.inform(IApplicationConstants.kResDbConnPoolInit);
			return pool;
		} catch (SQLException e) {
			log.fatal("SQLException: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * The authentication and authorization beans share the single pool bean, resource bundle and
	 * logger.
	 */
	@Bean
	public AuthenticationManager authenticationManager(MessageLogger log, IFMEResourceBundle bundle,
			FMEServerDBConnectionPool pool) {
		AuthenticationManager manager = new AuthenticationManager(pool, bundle, log);
		// Informational message: 417002
		log.inform(IApplicationConstants.kResAuthenticationManagerInit);
		return manager;
	}

	@Bean
	public IFMEAuthorizationProvider authorizationProvider(MessageLogger log, IFMEResourceBundle bundle,
			FMEServerDBConnectionPool pool) {
		IFMEAuthorizationProvider provider = new FMEAuthorizationProvider(pool, log, bundle);
		// Informational message: 417004
		log.inform(IApplicationConstants.kResAuthorizationProviderInit);
		return provider;
	}

	/**
	 * ProxyConfigService comes from another Spring component; the manager also gets the raw server
	 * properties and the Environment.
	 */
	@Bean
	public FileSystemManager fileSystemManager(ProxyConfigService proxyConfigService, WebApplicationConfig config, MessageLogger log, Environment environment) {
		FileSystemManager fileSystemManager = new FileSystemManager(proxyConfigService, config.getProperties(), log, environment);
		// Informational message: 417008
		log.inform(IApplicationConstants.kResFileSystemManagerInit);
		return fileSystemManager;
	}

	/**
	 * Combines the pool, the authorization provider and the database-backed key accessor; because
	 * it depends on encryptionKeyAccessor, Spring builds that bean first even though it is
	 * declared later.
	 */
	@Bean
	public SharedResourceManager sharedResourceManager(
			WebApplicationConfig config,
			MessageLogger log,
			IFMEResourceBundle bundle,
			FMEServerDBConnectionPool pool,
			IFMEAuthorizationProvider authorizationProvider,
			IFMEEncryptionKeyAccessorDB keyAccessor
	) {
		SharedResourceManager sharedResourceManager = new SharedResourceManager(pool, log, bundle, config.getProperties(), authorizationProvider, keyAccessor);

		// Informational message: 417007
		log.inform(IApplicationConstants.kResSharedResourceManagerInit);

		return sharedResourceManager;

	}

	/**
	 * Key accessor over the key file and the database, shared by sharedResourceManager and
	 * encryptionKeyManager.
	 */
	@Bean
	public IFMEEncryptionKeyAccessorDB encryptionKeyAccessor(WebApplicationConfig config, MessageLogger log)
	{
		IFMEEncryptionKeyAccessorDB keyAccessor = new FMEEncryptionKeyAccessorFileDB(config.getProperties(), log);
		// Informational message: 417009
		log.inform(IApplicationConstants.kResEncKeyAccessorInit);
		return keyAccessor;
	}

	/**
	 * Uses the same pool and key accessor beans as sharedResourceManager.
	 */
	@Bean
	public EncryptionKeyManager encryptionKeyManager(
			MessageLogger log,
			FMEServerDBConnectionPool fmeServerDBConnectionPool,
			IFMEEncryptionKeyAccessorDB encryptionKeyAccessor
	) {
		EncryptionKeyManager encryptionKeyManager = new EncryptionKeyManager(fmeServerDBConnectionPool, log, encryptionKeyAccessor);
		// Informational message: 417010
		log.inform(IApplicationConstants.kResEncKeyManagerInit);
		return encryptionKeyManager;
	}

	@Bean
	public FilterRegistrationBean<ExceptionContentNegotiatorFilter> exceptionContentNegotiatorFilter() {
	    FilterRegistrationBean<ExceptionContentNegotiatorFilter> filterRegBean = new FilterRegistrationBean<ExceptionContentNegotiatorFilter>();
	    filterRegBean.setFilter(new ExceptionContentNegotiatorFilter());
	    return filterRegBean;
	}


}
