// Stands in for the core server client API interface IFMEEncryptionKeyInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.encryption;

public interface IFMEEncryptionKeyInfo {
	String name();
	boolean usedForDecryption();
	boolean usedForEncryption();
}
