// Stands in for the core server client API enum FMETriggerRecurrenceType, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

public enum FMETriggerRecurrenceType {
	basicCron, cron, interval
}
