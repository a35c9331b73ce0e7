// Stands in for the core server's connection pool to its database (COM.elrolix.fmeserver.database.FMEServerDBConnectionPool).
package COM.elrolix.fmeserver.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;

/**
 * Connections to the server database that the server configuration names (DB_DRIVER, DB_JDBC_URL,
 * DB_USERNAME, DB_PASSWORD, the password possibly encrypted with the server key). The driver is
 * loaded through the loader of the web application that makes the pool, since the driver ships
 * with the application and not with the container. Each call opens a connection; the caller
 * closes it.
 */
public class FMEServerDBConnectionPool {
	private final Driver driver_;
	private final String url_;
	private final Properties connectionProperties_ = new Properties();

	/** @throws SQLException when the driver cannot be loaded or the database cannot be reached */
	public FMEServerDBConnectionPool(Properties serverConfig) throws SQLException {
		url_ = serverConfig.getProperty("DB_JDBC_URL");
		String driverClass = serverConfig.getProperty("DB_DRIVER");
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			driver_ = (Driver) Class.forName(driverClass, true, loader == null ? getClass().getClassLoader() : loader)
				.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new SQLException("Cannot load the database driver " + driverClass + ": " + e, e);
		}
		String user = serverConfig.getProperty("DB_USERNAME");
		String password = serverConfig.getProperty("DB_PASSWORD");
		if (user != null) {
			connectionProperties_.setProperty("user", user);
		}
		if (password != null) {
			connectionProperties_.setProperty("password",
				FMEEncryptionUtils.AESdecryptData(password, new FMEEncryptionKeyAccessorFile(serverConfig), password));
		}
		getConnection().close();
	}

	public Connection getConnection() throws SQLException {
		Connection connection = driver_.connect(url_, connectionProperties_);
		if (connection == null) {
			throw new SQLException("The driver does not accept the URL " + url_);
		}
		return connection;
	}
}
