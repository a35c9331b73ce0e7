// Stands in for the core server's key manager (COM.elrolix.fmeserver.encryption.EncryptionKeyManager).
package COM.elrolix.fmeserver.encryption;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.utility.MessageLogger;

/**
 * The database's encryption key: kept in the table fme_encryption_keys, itself encrypted with the
 * server's key file; the first use makes it.
 */
public class EncryptionKeyManager {
	private static final String kKeyName = "AES";

	private final FMEServerDBConnectionPool pool_;
	private final MessageLogger logger_;
	private final IFMEEncryptionKeyAccessorDB keyAccessor_;

	public EncryptionKeyManager(FMEServerDBConnectionPool pool, MessageLogger logger, IFMEEncryptionKeyAccessorDB keyAccessor) {
		pool_ = pool;
		logger_ = logger;
		keyAccessor_ = keyAccessor;
	}

	public FMEEncryptionKeys getEncryptionKeysDB() throws FMEServerException {
		byte[] fileKey = keyAccessor_.getEncryptionKey();
		try (Connection connection = pool_.getConnection()) {
			String stored = null;
			try (PreparedStatement select = connection.prepareStatement(
				"SELECT key_value FROM fme_encryption_keys WHERE key_name = ?")) {
				select.setString(1, kKeyName);
				try (ResultSet rs = select.executeQuery()) {
					if (rs.next()) {
						stored = rs.getString(1);
					}
				}
			}
			if (stored == null) {
				byte[] key = new byte[32];
				new SecureRandom().nextBytes(key);
				stored = FMEEncryptionUtils.encrypt(Base64.getEncoder().encodeToString(key), fileKey);
				try (PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO fme_encryption_keys (key_name, key_value) VALUES (?, ?) ON CONFLICT (key_name) DO NOTHING")) {
					insert.setString(1, kKeyName);
					insert.setString(2, stored);
					insert.executeUpdate();
				}
				// another request may have made it first: read what was kept
				try (PreparedStatement select = connection.prepareStatement(
					"SELECT key_value FROM fme_encryption_keys WHERE key_name = ?")) {
					select.setString(1, kKeyName);
					try (ResultSet rs = select.executeQuery()) {
						rs.next();
						stored = rs.getString(1);
					}
				}
			}
			return new FMEEncryptionKeys(Base64.getDecoder().decode(FMEEncryptionUtils.decrypt(stored, fileKey)));
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			throw new FMEServerException(e);
		}
	}

	/** The database keys, read on the first get() only. */
	public LazyLoad<FMEEncryptionKeys> lazyLoadEncryptionKeys() {
		return new LazyLoad<>(this::getEncryptionKeysDB);
	}

	/** A value loaded on its first use. */
	public static class LazyLoad<T> {
		private final Loader<T> loader_;
		private T value_;

		LazyLoad(Loader<T> loader) {
			loader_ = loader;
		}

		public synchronized T get() throws FMEServerException {
			if (value_ == null) {
				value_ = loader_.load();
			}
			return value_;
		}
	}

	interface Loader<T> {
		T load() throws FMEServerException;
	}
}
