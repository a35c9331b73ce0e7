/*
 * Builds the shared database beans from ApplicationConfig: a HikariCP connection pool, the SQL
 * statement bundle chosen by database type, the database parameters, and the UUID converter built
 * from those parameters. Spring passes the same ApplicationConfig and MessageLogger into each bean
 * method. DAOs then receive the pool, the statement bundle and the UUID converter through their
 * constructors.
 */
package COM.elrolix.fmeserver.dataaccess;

import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.database.FMEServerDBParms;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor;
import COM.elrolix.utility.FilePathClassLoader;
import COM.elrolix.utility.MessageLogger;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataAccessConfig {

  @Bean
  public DataSource dataSource(ApplicationConfig applicationConfig, MessageLogger messageLogger) {
    HikariConfig config = new HikariConfig();
    config.setDriverClassName(applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabaseDriverClassName));
    config.setJdbcUrl(applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabaseJdbcUrl));
    config.setUsername(applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabaseUsername));
    String encryptedPassword = applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabasePassword);
    IFMEEncryptionKeyAccessor keyAccessor = new FMEEncryptionKeyAccessorFile(applicationConfig.getProperties());
    // The stored password is decrypted with a key read by FMEEncryptionKeyAccessorFile from the
    // full property set. The stored value is passed both as the data and as the last argument.
    config.setPassword(FMEEncryptionUtils.AESdecryptData(encryptedPassword, keyAccessor, encryptedPassword));
    // The setting is in seconds while Hikari takes milliseconds, so a configured 600 becomes
    // 600000.
    config.setIdleTimeout(applicationConfig.getLongProperty(ApplicationConfig.ConfigParameter.DatabaseIdleTimeoutSeconds) * 1000L);
    // Pooled connections do not commit each statement on their own; work is committed only when a
    // surrounding transaction commits.
    config.setAutoCommit(false);
    // Hikari takes the isolation level by the name of the JDBC Connection constant.
    config.setTransactionIsolation("TRANSACTION_READ_COMMITTED");
    // Set before the pool is created: -1 lets the pool start without a first connection, so an
    // unreachable database does not fail the start.
    config.setInitializationFailTimeout(-1);

    // The pool reads its settings when it is constructed, so every setter above must run before
    // this line.
    DataSource dataSource = new HikariDataSource(config);

    messageLogger.inform(MessageConstants.kResHikariDbConnPoolInit);
    return dataSource;
  }

  @Bean
  public SqlStatements sqlStatementsBundle(ApplicationConfig applicationConfig, MessageLogger messageLogger) {
    String bundlepath = applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabaseStatementsPath);
    String dbtype = applicationConfig.getProperty(ApplicationConfig.ConfigParameter.DatabaseType);
    
    // With a statements path set, the bundle is searched for through a FilePathClassLoader over
    // that path, for the default locale; otherwise the normal classpath is searched. A type of
    // "mytype" looks for sqlstatements_mytype, and getBundle throws MissingResourceException when
    // nothing matches.
    ResourceBundle resourceBundle = (bundlepath != null) ?
        PropertyResourceBundle.getBundle("sqlstatements_" + dbtype, Locale.getDefault(), new FilePathClassLoader(bundlepath)) :
        PropertyResourceBundle.getBundle("sqlstatements_" + dbtype);

    messageLogger.inform(MessageConstants.kResDbSqlStmtBundleLoaded);
    return new SqlStatements(resourceBundle);
  }

  @Bean
  public FMEServerDBParms fmeServerDBParms(ApplicationConfig webApplicationConfig) {
    // Takes the same ApplicationConfig bean as the other methods, under a different parameter
    // name.
    return new FMEServerDBParms(webApplicationConfig.getProperties());
  }

  @Bean
  public UUIDDaoSupport uuidDaoSupport(FMEServerDBParms parms) {
    return new UUIDDaoSupport(parms);
  }
}
