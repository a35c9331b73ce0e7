// Stands in for the core server client API class FMEAutomationNode: one node on an automation's canvas.
package COM.elrolix.fmeserver.api.automation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FMEAutomationNode implements IFMEAutomationNode {
	private final UUID id_;
	private final String name_;
	private final String description_;
	private final NodeType type_;
	private final double x_;
	private final double y_;
	private final boolean enabled_;
	private final List<IFMEAutomationPort> ports_;
	private final Map<String, String> parameters_;
	private final List<String> encrypted_;
	private final Map<String, String> properties_;

	public FMEAutomationNode(UUID id, String name, String description, NodeType type, double x, double y, boolean enabled, List<IFMEAutomationPort> ports, Map<String, String> parameters, List<String> encrypted, Map<String, String> properties) {
		id_ = id;
		name_ = name;
		description_ = description;
		type_ = type;
		x_ = x;
		y_ = y;
		enabled_ = enabled;
		ports_ = ports == null ? new ArrayList<IFMEAutomationPort>() : new ArrayList<IFMEAutomationPort>(ports);
		parameters_ = parameters == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(parameters);
		encrypted_ = encrypted == null ? new ArrayList<String>() : new ArrayList<String>(encrypted);
		properties_ = properties == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(properties);
	}

	public UUID getId() {
		return id_;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public NodeType getType() {
		return type_;
	}

	public double getX() {
		return x_;
	}

	public double getY() {
		return y_;
	}

	public boolean getEnabled() {
		return enabled_;
	}

	public List<IFMEAutomationPort> getPorts() {
		return new ArrayList<IFMEAutomationPort>(ports_);
	}

	public Map<String, String> getParameters() {
		return new LinkedHashMap<String, String>(parameters_);
	}

	public List<String> getEncrypted() {
		return new ArrayList<String>(encrypted_);
	}

	public Map<String, String> getProperties() {
		return new LinkedHashMap<String, String>(properties_);
	}
}
