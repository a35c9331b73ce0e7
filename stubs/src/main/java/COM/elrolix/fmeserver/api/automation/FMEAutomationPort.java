// Stands in for the core server client API class FMEAutomationPort: an input or output port of an automation node.
package COM.elrolix.fmeserver.api.automation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FMEAutomationPort implements IFMEAutomationPort {
	private final UUID id_;
	private final String name_;
	private final Map<String, String> eventKeys_;

	public FMEAutomationPort(UUID id, String name, Map<String, String> eventKeys) {
		id_ = id;
		name_ = name;
		eventKeys_ = eventKeys == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(eventKeys);
	}

	public UUID getId() {
		return id_;
	}

	public String getName() {
		return name_;
	}

	public Map<String, String> getEventKeys() {
		return new LinkedHashMap<String, String>(eventKeys_);
	}
}
