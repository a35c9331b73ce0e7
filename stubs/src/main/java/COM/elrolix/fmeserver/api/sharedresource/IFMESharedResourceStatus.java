// Stands in for the core server client API interface IFMESharedResourceStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

public interface IFMESharedResourceStatus {
	String getStatusMsg();
	boolean isSuccess();
}
