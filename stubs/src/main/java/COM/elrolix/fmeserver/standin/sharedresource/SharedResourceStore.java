// Stands in for the core server's shared resource records: the resource connections and their secrets.
package COM.elrolix.fmeserver.standin.sharedresource;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The shared resources by name. It starts with the resources the web applications name, all of
 * type FILE on the local disk, owned by the administrator, neither removable nor changeable:
 * FME_SHAREDRESOURCE_DATA (data/shared, the folder jobs know as $(FME_SHAREDRESOURCE_DATA)), and in
 * it _SYSTEM (data/shared/system), _ENGINE (data/shared/engine) and _BACKUP (data/shared/backup);
 * _LOG (data/logs, where the job logs are) and _TEMP (data/temp). Secrets (SECRET_ACCESS_KEY) are handed out encrypted ("{ENC}" and Base64 of
 * AES-GCM with a key made when the stand-in starts) except by getMountPointWithDecryptedSecrets;
 * an encrypted value given back is decrypted, so a resource read and written back keeps its secret.
 */
public class SharedResourceStore {
	static final String kKeywords = "KEYWORDS";
	static final String kEncrypted = "{ENC}";

	final Map<String, Record> resources_ = new LinkedHashMap<String, Record>();
	private final SecretKeySpec key_;
	private final SecureRandom random_ = new SecureRandom();

	public SharedResourceStore() {
		byte[] key = new byte[16];
		random_.nextBytes(key);
		key_ = new SecretKeySpec(key, "AES");
		String admin = StandInState.get().getSetting("admin.userName");
		system("FME_SHAREDRESOURCE_SYSTEM", "System", "shared/system", admin);
		system("FME_SHAREDRESOURCE_ENGINE", "Engine", "shared/engine", admin);
		system("FME_SHAREDRESOURCE_DATA", "Data", "shared", admin);
		system("FME_SHAREDRESOURCE_BACKUP", "Backup", "shared/backup", admin);
		system("FME_SHAREDRESOURCE_LOG", "Logs", "logs", admin);
		system("FME_SHAREDRESOURCE_TEMP", "Temp", "temp", admin);
	}

	private void system(String name, String displayName, String folder, String owner) {
		FMEPropertyAccessor properties = new FMEPropertyAccessor();
		properties.setProperty(kKeywords, "DIR", StandInState.get().folder(folder).getAbsolutePath());
		resources_.put(name, new Record("FILE", name, displayName, displayName + " files of the server", false, owner, true, false, properties));
	}

	synchronized List<Record> list() {
		return new ArrayList<Record>(resources_.values());
	}

	String encrypt(String value) {
		try {
			byte[] iv = new byte[12];
			random_.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key_, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(sealed, 0, all, iv.length, sealed.length);
			return kEncrypted + Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt a secret", e);
		}
	}

	/** The clear value of one given back encrypted; a value that is not one of ours stays as it is. */
	String decrypt(String value) {
		if (value == null || !value.startsWith(kEncrypted)) {
			return value;
		}
		try {
			byte[] all = Base64.getDecoder().decode(value.substring(kEncrypted.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key_, new GCMParameterSpec(128, all, 0, 12));
			return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return value;
		}
	}

	/** A stored shared resource; its properties are kept with secrets in clear. */
	static class Record {
		final String type_;
		final String name_;
		final String displayName_;
		final String description_;
		final boolean migratable_;
		final String owner_;
		final boolean shareable_;
		final boolean updatable_;
		final FMEPropertyAccessor properties_;

		Record(String type, String name, String displayName, String description, boolean migratable, String owner, boolean shareable, boolean updatable,
				FMEPropertyAccessor properties) {
			type_ = type;
			name_ = name;
			displayName_ = displayName;
			description_ = description;
			migratable_ = migratable;
			owner_ = owner;
			shareable_ = shareable;
			updatable_ = updatable;
			properties_ = properties;
		}
	}
}
