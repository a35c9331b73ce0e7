// Stands in for the core server client API interface IFMEImageMetadata, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

public interface IFMEImageMetadata {
	int getHeight();
	String getMimeType();
	int getWidth();
}
