// Stands in for the core server client API interface IFMELocation, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMELocation {
	String getFullPath();
}
