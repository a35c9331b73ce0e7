// Stands in for the core server client API interface IFMEEncryptionStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.encryption;

public interface IFMEEncryptionStatus {
	String getMessage();
	boolean isComplete();
}
