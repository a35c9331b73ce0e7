// Stands in for the core server client API enum FMEFileType, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

public enum FMEFileType {
	DIR, FILE
}
