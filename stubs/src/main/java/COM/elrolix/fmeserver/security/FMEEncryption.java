// Stands in for the core server's password encryption (COM.elrolix.fmeserver.security.FMEEncryption).
package COM.elrolix.fmeserver.security;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;

/**
 * Encrypts a password for a stored request (such as a published parameter), with the server's
 * key file; FMEEncryptionUtils.AESdecryptData reverses it. An already encrypted text is kept.
 */
public final class FMEEncryption {
	private FMEEncryption() {
	}

	public static String encryptPassword(String password) throws FMEServerException {
		if (password == null || FMEEncryptionUtils.isEncrypted(password)) {
			return password;
		}
		byte[] key = new FMEEncryptionKeyAccessorFile(Configuration.configuration().getProperties()).getEncryptionKey();
		return FMEEncryptionUtils.AESencryptData(password, key);
	}
}
