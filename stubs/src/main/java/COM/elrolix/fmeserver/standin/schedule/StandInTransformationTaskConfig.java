// Stands in for the core server's transformation task configuration: a scheduled task's name and the job it runs, with the task's run statistics.
package COM.elrolix.fmeserver.standin.schedule;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;

/** What a task runs. The statistics are of the task's finished runs (CPU use and memory are not measured: 0). */
public class StandInTransformationTaskConfig implements IFMETransformationTaskConfig {
	final String category_;
	final String name_;
	final String description_;
	final IFMETransformationRequest request_;
	long totalRuns_;
	long avgElapsedTime_;

	public StandInTransformationTaskConfig(String category, String name, String description, IFMETransformationRequest request) {
		category_ = category;
		name_ = name;
		description_ = description;
		request_ = request;
	}

	StandInTransformationTaskConfig copy(boolean withRequest) {
		StandInTransformationTaskConfig copy = new StandInTransformationTaskConfig(category_, name_, description_, withRequest ? request_ : null);
		copy.totalRuns_ = totalRuns_;
		copy.avgElapsedTime_ = avgElapsedTime_;
		return copy;
	}

	public String getCategory() {
		return category_;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	/** The job's request; null in lists asked for with SCHEDULE_EXCLUDE_TRANSFORMATION_REQ. */
	public IFMETransformationRequest getTransformationRequest() {
		return request_;
	}

	public long getTotalRuns() {
		return totalRuns_;
	}

	/** Milliseconds a finished run took, on average. */
	public long getAvgElapsedTime() {
		return avgElapsedTime_;
	}

	public long getAvgCpuTime() {
		return 0;
	}

	public double getAvgCpuPct() {
		return 0;
	}

	public long getAvgPeakMemUsage() {
		return 0;
	}
}
