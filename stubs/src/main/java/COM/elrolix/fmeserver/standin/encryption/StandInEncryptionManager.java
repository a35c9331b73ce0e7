// Stands in for the core server: the encryption key, its status and mode.
package COM.elrolix.fmeserver.standin.encryption;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.encryption.FMEEncryptionMode;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionKeyInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionStatus;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.event.EventKind;
import COM.elrolix.fmeserver.standin.event.SystemEvents;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * The encryption keys. The mode is RESTRICTED while only the server's default key exists and SECURE
 * once a key of the administrator's own is generated or uploaded; reset goes back to a new default
 * key. Re-encrypting with a new key is done at once, so the status is always complete.
 *
 * A key file, as downloaded and uploaded, is JSON: {"keys": [{"name": ..., "key": base64 of 32
 * bytes}, ...]}, the last key being the one that encrypts. An uploaded file's "default" key is
 * skipped: the default key is the server's own.
 */
public class StandInEncryptionManager implements IFMEEncryptionManager {
	private final StandInSession session_;

	public StandInEncryptionManager(StandInSession session) {
		session_ = session;
	}

	private static EncryptionStore store() {
		return StandInState.get().getStore(EncryptionStore.class, EncryptionStore::new);
	}

	public void downloadKeyFile(String filePath) throws FMEServerException {
		Records.user(session_);
		JSONArray keys = new JSONArray();
		for (EncryptionStore.Key key : store().keys()) {
			keys.put(new JSONObject().put("name", key.name_).put("key", key.value_));
		}
		Records.writeFile(filePath, new JSONObject().put("keys", keys).toString(2).getBytes(StandardCharsets.UTF_8));
	}

	public void generateKey() throws FMEServerException {
		Records.user(session_);
		changed("generate", store().generate().name_);
	}

	/** Reports the change of the encrypting key as a system event. */
	private static void changed(String action, String key) throws FMEServerException {
		Map<String, String> header = new LinkedHashMap<String, String>();
		header.put("action", action);
		header.put("key", key);
		SystemEvents.raise(EventKind.ENCRYPTION_KEY_CHANGED, header, "");
	}

	public IFMEEncryptionInfo getInfo() throws FMEServerException {
		final FMEEncryptionMode mode = store().keys().size() > 1 ? FMEEncryptionMode.SECURE : FMEEncryptionMode.RESTRICTED;
		return new IFMEEncryptionInfo() {
			public FMEEncryptionMode getMode() {
				return mode;
			}
		};
	}

	public List<IFMEEncryptionKeyInfo> getKeyInfos() throws FMEServerException {
		List<EncryptionStore.Key> keys = store().keys();
		List<IFMEEncryptionKeyInfo> infos = new ArrayList<IFMEEncryptionKeyInfo>();
		for (int i = 0; i < keys.size(); i++) {
			infos.add(new KeyInfo(keys.get(i).name_, i == keys.size() - 1));
		}
		return infos;
	}

	public IFMEEncryptionStatus getStatus() throws FMEServerException {
		final String encrypting = store().keys().get(store().keys().size() - 1).name_;
		return new IFMEEncryptionStatus() {
			public String getMessage() {
				return "The stored secrets are encrypted with the key \"" + encrypting + "\"";
			}

			public boolean isComplete() {
				return true;
			}
		};
	}

	public void reset() throws FMEServerException {
		Records.user(session_);
		store().reset();
		changed("reset", EncryptionStore.kDefaultKey);
	}

	public void uploadKeyFile(String filePath) throws FMEServerException {
		Records.user(session_);
		String content = new String(Records.readFile(filePath), StandardCharsets.UTF_8);
		List<EncryptionStore.Key> keys = new ArrayList<EncryptionStore.Key>();
		try {
			JSONArray array = new JSONObject(content).getJSONArray("keys");
			for (int i = 0; i < array.length(); i++) {
				JSONObject key = array.getJSONObject(i);
				String name = key.getString("name");
				String value = key.getString("key");
				if (name.isEmpty() || Base64.getDecoder().decode(value).length != 32) {
					throw Records.unprocessable("The key file holds a key \"{0}\" that cannot be used", name);
				}
				// the server's default key is its own: an uploaded file cannot replace it
				if (!name.equals(EncryptionStore.kDefaultKey)) {
					keys.add(new EncryptionStore.Key(name, value));
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			throw Records.unprocessable("The file is not a key file: {0}", e.getMessage());
		}
		if (keys.isEmpty()) {
			throw Records.unprocessable("The key file holds no key of the administrator's own");
		}
		store().add(keys);
		changed("upload", keys.get(keys.size() - 1).name_);
	}

	private static class KeyInfo implements IFMEEncryptionKeyInfo {
		private final String name_;
		private final boolean encrypts_;

		KeyInfo(String name, boolean encrypts) {
			name_ = name;
			encrypts_ = encrypts;
		}

		public String name() {
			return name_;
		}

		public boolean usedForDecryption() {
			return true;
		}

		public boolean usedForEncryption() {
			return encrypts_;
		}
	}
}
