// Stands in for the core server client API interface IFMEResource, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEResource {
	String getDescription();
	long getFileSize();
	String getName();
}
