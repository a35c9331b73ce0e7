// Stands in for the core server's scheduled task: what runs (its configuration), when (its trigger), and as whom.
package COM.elrolix.fmeserver.standin.schedule;

import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;

public class StandInTask implements IFMETask {
	IFMETaskConfig config_;
	StandInTrigger trigger_;
	boolean isEnabled_;
	boolean skipIfJobRunning_;
	String owner_;
	String userName_;
	boolean isShareable_ = true;

	StandInTask(IFMETaskConfig config, StandInTrigger trigger, boolean enabled, boolean skipIfJobRunning) {
		config_ = config;
		trigger_ = trigger;
		isEnabled_ = enabled;
		skipIfJobRunning_ = skipIfJobRunning;
	}

	StandInTask copy(boolean withRequest) {
		IFMETaskConfig config = config_ instanceof StandInTransformationTaskConfig ? ((StandInTransformationTaskConfig) config_).copy(withRequest) : config_;
		StandInTask copy = new StandInTask(config, trigger_, isEnabled_, skipIfJobRunning_);
		copy.owner_ = owner_;
		copy.userName_ = userName_;
		copy.isShareable_ = isShareable_;
		return copy;
	}

	public IFMETaskConfig getTaskConfig() {
		return config_;
	}

	public IFMETrigger getTrigger() {
		return trigger_;
	}

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public void setIsEnabled(Boolean enabled) {
		isEnabled_ = Boolean.TRUE.equals(enabled);
	}

	public boolean getIsSkipIfJobRunning() {
		return skipIfJobRunning_;
	}

	public void setIsSkipIfJobRunning(boolean skipUntilJobComplete) {
		skipIfJobRunning_ = skipUntilJobComplete;
	}

	public String getOwner() {
		return owner_;
	}

	/** The user the task's jobs run as: its owner. */
	public String getUserName() {
		return userName_;
	}

	public boolean isShareable() {
		return isShareable_;
	}
}
