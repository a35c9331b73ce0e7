// Stands in for the core server's configuration (COM.elrolix.fmeserver.Configuration).
package COM.elrolix.fmeserver;

import java.util.Properties;

import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.utility.MessageLogger;

/**
 * The server configuration an in-process part of the server was started with: the server
 * configuration file's settings and the log to report to. One per JVM. Its DB_* settings name the
 * server database, where the core server's records go from then on (StandInRecorder).
 */
public class Configuration {
	/** The kinds of session to the core server: its request port or its scheduler's. */
	public enum SessionType {
		Core, Scheduler
	}

	private static Configuration configuration_;

	private final Properties properties_;

	private Configuration(Properties properties) {
		properties_ = properties;
	}

	public static synchronized void init(Properties properties, MessageLogger logger) {
		configuration_ = new Configuration(properties);
		StandInRecorder.open(properties, logger);
	}

	/** @throws IllegalStateException before init */
	public static synchronized Configuration configuration() {
		if (configuration_ == null) {
			throw new IllegalStateException("The server configuration has not been initialized");
		}
		return configuration_;
	}

	public Properties getProperties() {
		return properties_;
	}
}
