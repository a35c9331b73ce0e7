// Stands in for the core server's project store: the projects, their icons and the projects each user used last.
package COM.elrolix.fmeserver.standin.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The projects by name, their icons (PNG bytes) and, per user, the names of the projects used most recently first. */
public class ProjectStore {
	static final int kRecent = 10;

	final Map<String, ProjectRecords.Project> projects_ = new LinkedHashMap<String, ProjectRecords.Project>();
	final Map<String, byte[]> icons_ = new HashMap<String, byte[]>();
	private final Map<String, LinkedList<String>> recent_ = new HashMap<String, LinkedList<String>>();

	synchronized void used(String user, String project) {
		if (user == null) {
			return;
		}
		LinkedList<String> list = recent_.get(user);
		if (list == null) {
			list = new LinkedList<String>();
			recent_.put(user, list);
		}
		list.remove(project);
		list.addFirst(project);
		while (list.size() > kRecent) {
			list.removeLast();
		}
	}

	synchronized List<String> recent(String user) {
		List<String> names = new ArrayList<String>();
		LinkedList<String> list = recent_.get(user);
		if (list != null) {
			for (String name : list) {
				if (projects_.containsKey(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	synchronized void forget(String project) {
		for (LinkedList<String> list : recent_.values()) {
			list.remove(project);
		}
	}
}
