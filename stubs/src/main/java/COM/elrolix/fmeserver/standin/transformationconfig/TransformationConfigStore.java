// Stands in for the core server's records of the transformation configuration: the queue nodes.
package COM.elrolix.fmeserver.standin.transformationconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The queue nodes by name, in the order they were added (which is their failover order). */
public class TransformationConfigStore {
	private final Map<String, QueueNode> queueNodes_ = new LinkedHashMap<String, QueueNode>();

	synchronized QueueNode get(String name) {
		return queueNodes_.get(name);
	}

	synchronized List<QueueNode> list() {
		return new ArrayList<QueueNode>(queueNodes_.values());
	}

	synchronized boolean add(QueueNode node) {
		if (queueNodes_.containsKey(node.name_)) {
			return false;
		}
		queueNodes_.put(node.name_, node);
		return true;
	}

	synchronized boolean remove(String name) {
		return queueNodes_.remove(name) != null;
	}

	/** The failover order of a node: its place in the list, from 1. */
	synchronized int order(String name) {
		int order = 1;
		for (String key : queueNodes_.keySet()) {
			if (key.equals(name)) {
				return order;
			}
			order++;
		}
		return 0;
	}

	static class QueueNode {
		final String name_;
		final String host_;
		final int port_;

		QueueNode(String name, String host, int port) {
			name_ = name;
			host_ = host;
			port_ = port;
		}
	}
}
