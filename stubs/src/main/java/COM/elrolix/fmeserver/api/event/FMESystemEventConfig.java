// Stands in for the core server client API class FMESystemEventConfig: how one kind of system event is reported.
package COM.elrolix.fmeserver.api.event;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public class FMESystemEventConfig implements IFMESystemEventConfig {
	private final String name_;
	private final String title_;
	private final String description_;
	private final boolean isEnabled_;
	private final boolean isSendEmail_;
	private final String topic_;
	private final IFMEPropertyAccessor parameters_;

	public FMESystemEventConfig(String name, String title, String description, boolean isEnabled, boolean isSendEmail, String topic, IFMEPropertyAccessor parameters) {
		name_ = name;
		title_ = title;
		description_ = description;
		isEnabled_ = isEnabled;
		isSendEmail_ = isSendEmail;
		topic_ = topic;
		parameters_ = parameters;
	}

	public String getName() {
		return name_;
	}

	public String getTitle() {
		return title_;
	}

	public String getDescription() {
		return description_;
	}

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public boolean getIsSendEmail() {
		return isSendEmail_;
	}

	public String getTopic() {
		return topic_;
	}

	public List<IFMEProperty> getParameterValues() {
		return parameters_ == null ? new ArrayList<IFMEProperty>() : new ArrayList<IFMEProperty>(parameters_.getAllPropertyObjects());
	}
}
