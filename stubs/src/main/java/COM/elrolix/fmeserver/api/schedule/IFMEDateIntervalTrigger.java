// Stands in for the core server client API interface IFMEDateIntervalTrigger, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

public interface IFMEDateIntervalTrigger extends IFMETrigger {
	IFMEDateIntervalTrigger.IntervalUnit getIntervalUnit();
	Integer getRepeatInterval();
	/** The units of a repeat interval (callers read them by name from requests and stored schedules). */
	public static enum IntervalUnit {
		SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
	}
}
