// Stands in for the core server client API interface IFMENotification, as the web tier calls it.
package COM.elrolix.fmeserver.api.notification;

public interface IFMENotification {
}
