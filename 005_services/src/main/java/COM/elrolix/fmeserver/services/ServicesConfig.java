/*
 * Spring configuration that builds the service-layer beans (database pool, authorization and
 * authentication, session providers, file system manager, encryption key access and the
 * authenticated user). Spring fills each factory method's parameters with other beans by type, so
 * the one FMEServerDBConnectionPool bean goes to the authorization provider, the authentication
 * manager and the encryption key manager. The key accessor bean goes to the key manager. Creation
 * order follows these dependencies, not the order of the methods in the class. Each factory except
 * authenticatedUser logs an informational message once its object is constructed.
 */
package COM.elrolix.fmeserver.services;

import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFileDB;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessorDB;
import COM.elrolix.fmeserver.security.FMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.fmeserver.services.common.beans.FMEServerNodeSessionProvider;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.fmeserver.services.common.beans.FileSystemManager;
import COM.elrolix.fmeserver.services.configuration.ProxyConfigService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

import java.sql.SQLException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Creates spring beans related to fmeserver services classes
 */
@Configuration
public class ServicesConfig {
    @Bean
    public IFMEAuthorizationProvider authorizationProvider(MessageLogger log, IFMEResourceBundle bundle, FMEServerDBConnectionPool pool) {
        // The constructor takes the pool, then the logger, then the bundle; AuthenticationManager
        // below takes the bundle before the logger, so keep each argument order when editing.
        final IFMEAuthorizationProvider provider = new FMEAuthorizationProvider(pool, log, bundle);
        // Logged only after the constructor returns, so the message confirms that construction
        // succeeded.
        log.inform(MessageConstants.kResAuthorizationProviderInit);
        return provider;
    }

    @Bean
    public FMEServerSessionProvider sessionProvider(ApplicationConfig config, MessageLogger logger) {
        // The session and node session providers get the whole ApplicationConfig, while the file
        // system manager and key accessor below get only its properties.
        final FMEServerSessionProvider provider = new FMEServerSessionProvider(config, logger);
        logger.inform(MessageConstants.kResBackendSessionPoolInit);
        return provider;
    }

    @Bean
    public FMEServerNodeSessionProvider nodeSessionProvider(ApplicationConfig config, MessageLogger logger) {
        final FMEServerNodeSessionProvider provider = new FMEServerNodeSessionProvider(config, logger);
        logger.inform(MessageConstants.kResBackendNodeSessionPoolInit);
        return provider;
    }

    @Bean
    public AuthenticationManager authenticationManager(MessageLogger log, IFMEResourceBundle bundle, FMEServerDBConnectionPool pool) {
        final AuthenticationManager manager = new AuthenticationManager(pool, bundle, log);
        log.inform(MessageConstants.kResAuthenticationManagerInit);
        return manager;
    }

    @Bean
    public FileSystemManager fileSystemManager(ProxyConfigService proxyConfigService, ApplicationConfig config, MessageLogger log, Environment environment) {
        // The Spring Environment is passed along with the proxy settings service, so the manager
        // can read environment values as well as the configured properties.
        final FileSystemManager fileSystemManager = new FileSystemManager(proxyConfigService, config.getProperties(), log, environment);
        log.inform(MessageConstants.kResFileSystemManagerInit);
        return fileSystemManager;
    }

    @Bean
    public IFMEEncryptionKeyAccessorDB encryptionKeyAccessor(ApplicationConfig config, MessageLogger log) {
        final IFMEEncryptionKeyAccessorDB keyAccessor = new FMEEncryptionKeyAccessorFileDB(config.getProperties(), log);
        log.inform(MessageConstants.kResEncKeyAccessorInit);
        return keyAccessor;
    }

    /**
     * Spring builds the pool and the key accessor before this method runs, because both are
     * parameters.
     */
    @Bean
    public EncryptionKeyManager encryptionKeyManager(MessageLogger log, FMEServerDBConnectionPool fmeServerDBConnectionPool, IFMEEncryptionKeyAccessorDB keyAccessor) {
        final EncryptionKeyManager encryptionKeyManager = new EncryptionKeyManager(fmeServerDBConnectionPool, log, keyAccessor);
        log.inform(MessageConstants.kResEncKeyManagerInit);
        return encryptionKeyManager;
    }

    @Bean
    public FMEServerDBConnectionPool fmeServerDBConnectionPool(ApplicationConfig config, MessageLogger log) {
        try {
            // The pool is built from the configuration properties alone; its constructor can throw
            // the checked SQLException.
            FMEServerDBConnectionPool pool = new FMEServerDBConnectionPool(config.getProperties());
            log.inform(MessageConstants.kResDbConnPoolInit);
            return pool;
        } catch (SQLException e) {
            // Logged as fatal before rethrowing, so the cause reaches the log even though context
            // startup then fails.
            log.fatal("SQLException: " + e.getLocalizedMessage());
            // Wrapping in an unchecked exception keeps the factory signature free of throws
            // clauses. Context startup then fails, and so does every bean that takes the pool.
            throw new RuntimeException(e);
        }
    }

    @Bean
    public AuthenticatedUser authenticatedUser(MessageLogger logger) {
        return new AuthenticatedUser(logger);
    }

}
