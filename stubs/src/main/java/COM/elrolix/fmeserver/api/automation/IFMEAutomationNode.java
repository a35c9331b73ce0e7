// Stands in for the core server client API interface IFMEAutomationNode, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IFMEAutomationNode {
	String getDescription();
	boolean getEnabled();
	List<String> getEncrypted();
	UUID getId();
	String getName();
	Map<String,String> getParameters();
	List<IFMEAutomationPort> getPorts();
	Map<String,String> getProperties();
	IFMEAutomationNode.NodeType getType();
	double getX();
	double getY();
	public static enum NodeType {
		Trigger, Scheduler, Workspace, Sender, Annotation, Bookmark, Topic, Aggregator, Log, Filter, Webhook, Template
	}
}
