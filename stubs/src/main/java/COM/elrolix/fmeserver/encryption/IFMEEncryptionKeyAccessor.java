// Stands in for the core server's encryption key access (COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor).
package COM.elrolix.fmeserver.encryption;

import COM.elrolix.fmeserver.api.FMEServerException;

/** Gives the AES key that encrypts stored secrets. */
public interface IFMEEncryptionKeyAccessor {
	byte[] getEncryptionKey() throws FMEServerException;
}
