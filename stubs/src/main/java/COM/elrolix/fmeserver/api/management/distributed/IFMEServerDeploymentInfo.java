// Stands in for the core server client API interface IFMEServerDeploymentInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public interface IFMEServerDeploymentInfo {
	String getDescription();
	String getName();
}
