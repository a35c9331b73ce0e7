// Stands in for the core server's key-file access for database keys (COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFileDB).
package COM.elrolix.fmeserver.encryption;

import java.util.Properties;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;

/** The server's key file, used to encrypt the keys kept in the server database. */
public class FMEEncryptionKeyAccessorFileDB implements IFMEEncryptionKeyAccessorDB {
	private final FMEEncryptionKeyAccessorFile file_;
	private final MessageLogger logger_;

	public FMEEncryptionKeyAccessorFileDB(Properties serverConfig, MessageLogger logger) {
		file_ = new FMEEncryptionKeyAccessorFile(serverConfig);
		logger_ = logger;
	}

	public byte[] getEncryptionKey() throws FMEServerException {
		try {
			return file_.getEncryptionKey();
		} catch (FMEServerException e) {
			logger_.error(e.getMessage());
			throw e;
		}
	}
}
