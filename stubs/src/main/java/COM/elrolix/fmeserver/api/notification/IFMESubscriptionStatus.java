// Stands in for the core server client API interface IFMESubscriptionStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.notification;

public interface IFMESubscriptionStatus {
	String getStatusMsg();
	boolean isSuccess();
}
