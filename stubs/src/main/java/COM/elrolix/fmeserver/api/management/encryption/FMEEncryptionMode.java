// Stands in for the core server client API enum FMEEncryptionMode, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.encryption;

public enum FMEEncryptionMode {
	RESTRICTED, SECURE
}
