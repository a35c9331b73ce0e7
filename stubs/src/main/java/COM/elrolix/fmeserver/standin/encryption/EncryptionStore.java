// Stands in for the core server's key store: the keys that encrypt the server's stored secrets.
package COM.elrolix.fmeserver.standin.encryption;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * The keys in the order they were made. The last one encrypts; every key still decrypts what it
 * encrypted. The first key is the server's default key: while it is the only one the server runs in
 * RESTRICTED mode, once a key of the administrator's own is made or uploaded in SECURE mode.
 */
public class EncryptionStore {
	static final String kDefaultKey = "default";

	private final List<Key> keys_ = new ArrayList<Key>();
	private final SecureRandom random_ = new SecureRandom();

	public EncryptionStore() {
		reset();
	}

	synchronized void reset() {
		keys_.clear();
		keys_.add(new Key(kDefaultKey, newKeyValue()));
	}

	synchronized List<Key> keys() {
		return new ArrayList<Key>(keys_);
	}

	synchronized Key generate() {
		String name = "key-" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + "-" + keys_.size();
		Key key = new Key(name, newKeyValue());
		keys_.add(key);
		return key;
	}

	/** Adds keys read from a key file, the last of them encrypting from now on. */
	synchronized void add(List<Key> keys) {
		for (Key key : keys) {
			remove(key.name_);
			keys_.add(key);
		}
	}

	private void remove(String name) {
		for (int i = 0; i < keys_.size(); i++) {
			if (keys_.get(i).name_.equals(name)) {
				keys_.remove(i);
				return;
			}
		}
	}

	private String newKeyValue() {
		byte[] bytes = new byte[32];
		random_.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	static class Key {
		final String name_;
		final String value_;

		Key(String name, String value) {
			name_ = name;
			value_ = value;
		}
	}
}
