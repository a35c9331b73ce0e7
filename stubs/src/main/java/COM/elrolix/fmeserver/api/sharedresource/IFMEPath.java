// Stands in for the core server client API interface IFMEPath, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

public interface IFMEPath {
	String getAbsolutePath();
	String getDirPath();
	String getName();
}
