// Stands in for the core server's AES helpers (COM.elrolix.fmeserver.encryption.FMEEncryptionUtils).
package COM.elrolix.fmeserver.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * AES encryption of stored secrets. An encrypted text is "{aes}" followed by the Base64 of a
 * 12-byte random nonce and the AES-GCM cipher text.
 */
public final class FMEEncryptionUtils {
	static final String kPrefix = "{aes}";
	private static final SecureRandom kRandom = new SecureRandom();

	private FMEEncryptionUtils() {
	}

	public static boolean isEncrypted(String text) {
		return text != null && text.startsWith(kPrefix);
	}

	/**
	 * The plain text of an encrypted text; a text that is not encrypted, or that the key does not
	 * decrypt, gives {@code fallback}.
	 */
	public static String AESdecryptData(String data, IFMEEncryptionKeyAccessor keyAccessor, String fallback) {
		if (!isEncrypted(data)) {
			return fallback;
		}
		try {
			return decrypt(data, keyAccessor.getEncryptionKey());
		} catch (FMEServerException e) {
			return fallback;
		}
	}

	/** The encrypted text of {@code plain} with the given AES key. */
	public static String AESencryptData(String plain, byte[] key) throws FMEServerException {
		return encrypt(plain, key);
	}

	static String encrypt(String plain, byte[] key) throws FMEServerException {
		try {
			byte[] nonce = new byte[12];
			kRandom.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
			byte[] cipherText = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return kPrefix + Base64.getEncoder().encodeToString(
				ByteBuffer.allocate(nonce.length + cipherText.length).put(nonce).put(cipherText).array());
		} catch (GeneralSecurityException e) {
			throw new FMEServerException("Encryption failed: " + e.getMessage());
		}
	}

	static String decrypt(String data, byte[] key) throws FMEServerException {
		try {
			byte[] bytes = Base64.getDecoder().decode(data.substring(kPrefix.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, bytes, 0, 12));
			return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new FMEServerException("Decryption failed: " + e.getMessage());
		}
	}
}
