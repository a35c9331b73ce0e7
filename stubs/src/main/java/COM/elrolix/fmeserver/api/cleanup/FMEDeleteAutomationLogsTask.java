// Stands in for the core server client API class FMEDeleteAutomationLogsTask: a cleanup task removing old automation logs.
package COM.elrolix.fmeserver.api.cleanup;

public class FMEDeleteAutomationLogsTask implements IFMEDeleteAutomationLogsTask {
	private final String category_;
	private final String name_;
	private final String description_;
	private boolean isEnabled_;
	private final long maxAge_;

	public FMEDeleteAutomationLogsTask(String category, String name, String description, boolean isEnabled, long maxAge) {
		category_ = category;
		name_ = name;
		description_ = description;
		isEnabled_ = isEnabled;
		maxAge_ = maxAge;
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

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public Type getType() {
		return Type.DeleteAutomationLogs;
	}

	/** The age, in seconds, beyond which a log is removed. */
	public long getMaxAge() {
		return maxAge_;
	}
}
