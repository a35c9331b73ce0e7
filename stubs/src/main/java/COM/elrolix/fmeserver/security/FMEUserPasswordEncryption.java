// Stands in for the core server's password hashing (COM.elrolix.fmeserver.security.FMEUserPasswordEncryption).
package COM.elrolix.fmeserver.security;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The hashes of account passwords. Version 2: PBKDF2 with HMAC-SHA256, 10000 iterations, a
 * 256-bit result, Base64; the salt (16 random bytes) is stored beside it, Base64 too.
 */
public final class FMEUserPasswordEncryption {
	public static final int kVersion2 = 2;
	private static final int kIterations = 10000;
	private static final SecureRandom kRandom = new SecureRandom();

	private FMEUserPasswordEncryption() {
	}

	public static byte[] generateSalt() {
		byte[] salt = new byte[16];
		kRandom.nextBytes(salt);
		return salt;
	}

	public static String encodePasswordV2(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, kIterations, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
