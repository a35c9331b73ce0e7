// Stands in for the core server's notification task configuration: a scheduled task that runs no job.
package COM.elrolix.fmeserver.standin.schedule;

import COM.elrolix.fmeserver.api.schedule.IFMENotificationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;

/** A task that runs no job: triggering it publishes to the topic its request names (see StandInScheduleManager). */
public class StandInNotificationTaskConfig implements IFMETaskConfig, IFMENotificationTaskConfig {
	final String category_;
	final String name_;
	final String description_;
	final String topic_;

	public StandInNotificationTaskConfig(String category, String name, String description, String topic) {
		category_ = category;
		name_ = name;
		description_ = description;
		topic_ = topic;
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
}
