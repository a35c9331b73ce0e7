// Stands in for the core server's database encryption keys (COM.elrolix.fmeserver.encryption.FMEEncryptionKeys).
package COM.elrolix.fmeserver.encryption;

import COM.elrolix.fmeserver.api.FMEServerException;

/** The key that encrypts secrets stored in the server database (e.g. resource and proxy passwords). */
public class FMEEncryptionKeys {
	private final byte[] key_;

	FMEEncryptionKeys(byte[] key) {
		key_ = key.clone();
	}

	public String aesEncrypt(String plain) throws FMEServerException {
		return FMEEncryptionUtils.encrypt(plain, key_);
	}

	/** The plain text; a text that is not encrypted is returned as it is. */
	public String aesDecrypt(String data) throws FMEServerException {
		return FMEEncryptionUtils.isEncrypted(data) ? FMEEncryptionUtils.decrypt(data, key_) : data;
	}
}
