// Stands in for the core server client API interface IFMETransformationTaskConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;

public interface IFMETransformationTaskConfig extends IFMETaskConfig {
	double getAvgCpuPct();
	long getAvgCpuTime();
	long getAvgElapsedTime();
	long getAvgPeakMemUsage();
	long getTotalRuns();
	IFMETransformationRequest getTransformationRequest();
}
