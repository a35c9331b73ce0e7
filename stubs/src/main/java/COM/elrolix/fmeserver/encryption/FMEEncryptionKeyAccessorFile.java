// Stands in for the core server's key file (COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile).
package COM.elrolix.fmeserver.encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * The server's own AES key, kept Base64 in the key file that the server configuration names
 * (FME_ENCRYPTION_KEY_FILE, by default data/encryption/fmeserver.key under the working folder).
 * The first use on a server makes the file with a new random key.
 */
public class FMEEncryptionKeyAccessorFile implements IFMEEncryptionKeyAccessor {
	private static final String kDefaultKeyFile = "data/encryption/fmeserver.key";
	private final Path keyFile_;

	public FMEEncryptionKeyAccessorFile(Properties serverConfig) {
		keyFile_ = Paths.get(serverConfig.getProperty("FME_ENCRYPTION_KEY_FILE", kDefaultKeyFile));
	}

	public byte[] getEncryptionKey() throws FMEServerException {
		synchronized (FMEEncryptionKeyAccessorFile.class) {
			try {
				if (!Files.exists(keyFile_)) {
					byte[] key = new byte[32];
					new SecureRandom().nextBytes(key);
					if (keyFile_.getParent() != null) {
						Files.createDirectories(keyFile_.getParent());
					}
					Files.write(keyFile_, Base64.getEncoder().encode(key));
				}
				return Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile_), StandardCharsets.US_ASCII).trim());
			} catch (IOException | IllegalArgumentException e) {
				throw new FMEServerException("Cannot read the encryption key file " + keyFile_ + ": " + e.getMessage());
			}
		}
	}
}
