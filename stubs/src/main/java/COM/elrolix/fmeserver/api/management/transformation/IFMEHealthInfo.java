// Stands in for the core server client API interface IFMEHealthInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

public interface IFMEHealthInfo {
	String getStatus();
	boolean isHealthy();
	public static enum Type {
		LIVE, READY
	}
}
