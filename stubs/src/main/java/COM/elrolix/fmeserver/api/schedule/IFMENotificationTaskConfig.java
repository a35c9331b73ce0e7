// Stands in for the core server client API interface IFMENotificationTaskConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

public interface IFMENotificationTaskConfig {
}
