// Stands in for the core server client API interface IFMEEncryptionInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.encryption;

public interface IFMEEncryptionInfo {
	FMEEncryptionMode getMode();
}
