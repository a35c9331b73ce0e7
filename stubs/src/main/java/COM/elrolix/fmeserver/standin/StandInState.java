// Stands in for the core server's own storage: the one in-process state every session of this JVM shares.
package COM.elrolix.fmeserver.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

/**
 * The state of the core-server stand-in, one per JVM: the data folder, the stand-in's settings and
 * the stores of each area (security, repositories, jobs, ...). Each area keeps its records in a
 * store class of its own package, fetched with {@link #getStore(Class, Supplier)}; the first call
 * creates it.
 *
 * The data folder is the system property {@code fmeserver.data}, by default "data" relative to the
 * working directory (the project's top folder): repositories in data/repositories, job results in
 * data/results, logs in data/logs.
 */
public final class StandInState {
	/** Names the data folder. */
	public static final String kDataFolderProperty = "fmeserver.data";
	private static final String kSettings = "standin.properties";

	private static final StandInState instance_ = new StandInState();

	private final File dataFolder_;
	private final Properties settings_ = new Properties();
	private final ConcurrentMap<Class<?>, Object> stores_ = new ConcurrentHashMap<Class<?>, Object>();

	private StandInState() {
		dataFolder_ = new File(System.getProperty(kDataFolderProperty, "data"));
		try (InputStream in = StandInState.class.getResourceAsStream(kSettings)) {
			if (in == null) {
				throw new IllegalStateException("The stand-in's settings " + kSettings + " are missing");
			}
			settings_.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the stand-in's settings " + kSettings, e);
		}
	}

	public static StandInState get() {
		return instance_;
	}

	/** A setting of standin.properties, or null. */
	public String getSetting(String key) {
		return settings_.getProperty(key);
	}

	public File getDataFolder() {
		return dataFolder_;
	}

	public File getRepositoriesFolder() {
		return folder("repositories");
	}

	public File getResultsFolder() {
		return folder("results");
	}

	public File getLogsFolder() {
		return folder("logs");
	}

	/** A folder of the data folder, made when missing. */
	public File folder(String name) {
		File folder = new File(dataFolder_, name);
		if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
			throw new IllegalStateException("Cannot make the folder " + folder.getAbsolutePath());
		}
		return folder;
	}

	/** The store of the given class, created by the factory on first use. */
	public <T> T getStore(Class<T> type, Supplier<T> factory) {
		Object store = stores_.get(type);
		if (store == null) {
			T created = factory.get();
			store = stores_.putIfAbsent(type, created);
			if (store == null) {
				store = created;
			}
		}
		return type.cast(store);
	}
}
