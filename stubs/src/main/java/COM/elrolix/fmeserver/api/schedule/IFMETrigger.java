// Stands in for the core server client API interface IFMETrigger, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

import java.util.Date;

public interface IFMETrigger {
	Date getEndTime();
	Date getStartTime();
	FMETriggerRecurrenceType getType();
}
