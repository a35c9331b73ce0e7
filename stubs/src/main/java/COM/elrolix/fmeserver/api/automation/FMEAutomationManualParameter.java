// Stands in for the core server client API class FMEAutomationManualParameter: a value asked for when an automation is run by hand.
package COM.elrolix.fmeserver.api.automation;

import org.json.JSONObject;

public class FMEAutomationManualParameter implements IFMEAutomationManualParameter {
	private final String key_;
	private final String name_;
	private final String type_;
	private final boolean required_;
	private final String value_;
	private final int order_;
	private final JSONObject options_;

	public FMEAutomationManualParameter(String key, String name, String type, boolean required, String value, int order, JSONObject options) {
		key_ = key;
		name_ = name;
		type_ = type;
		required_ = required;
		value_ = value;
		order_ = order;
		options_ = options;
	}

	public String getKey() {
		return key_;
	}

	public String getName() {
		return name_;
	}

	public String getType() {
		return type_;
	}

	public boolean isRequired() {
		return required_;
	}

	public String getValue() {
		return value_;
	}

	public int getOrder() {
		return order_;
	}

	public JSONObject getOptions() {
		return options_;
	}
}
