// Stands in for the core server client API interface IFMEJobMetrics, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Map;

public interface IFMEJobMetrics {
	long getTotalCompletedJobs();
	long getTotalQueuedJobs();
	Map<String,Long> getTotalQueuedJobsByJobQueue();
	long getTotalRunningJobs();
	Map<String,Long> getTotalRunningJobsByJobQueue();
}
