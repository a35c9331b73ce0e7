// Stands in for the core server's access to the key of the database's keys (COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessorDB).
package COM.elrolix.fmeserver.encryption;

/** Gives the AES key that encrypts the keys kept in the server database. */
public interface IFMEEncryptionKeyAccessorDB extends IFMEEncryptionKeyAccessor {
}
