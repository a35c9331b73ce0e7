// Stands in for the core server client API interface IFMECleanupConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMECleanupConfig {
	long getCriticalMinDiskSizeGigabyte();
	long getCriticalMinDiskSizePercent();
	String getCriticalNotificationTopic();
	IFMECleanupConfig.CleanupConfigOp getCriticalOp();
	long getTaskInterval();
	long getWarningMinDiskSizeGigabyte();
	long getWarningMinDiskSizePercent();
	String getWarningNotificationTopic();
	IFMECleanupConfig.CleanupConfigOp getWarningOp();
	long getWatchInterval();
	public static enum CleanupConfigOp {
		AND, OR
	}
}
