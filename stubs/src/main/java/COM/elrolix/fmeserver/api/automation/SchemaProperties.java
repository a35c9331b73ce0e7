// Stands in for the core server client API class SchemaProperties: the groups and keys of an automation event schema.
package COM.elrolix.fmeserver.api.automation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The keys automation messages carry, in groups. A group has a description and the triggers that
 * produce its keys; a key has a description and, optionally, flags telling whether it is hidden
 * from the schema editor and from system-event e-mails.
 */
public class SchemaProperties {
	private final Map<String, String> groupDescriptions_ = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> groupKeys_ = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> groupTriggers_ = new LinkedHashMap<String, List<String>>();
	private final Map<String, String> keyDescriptions_ = new LinkedHashMap<String, String>();
	private final Map<String, Boolean[]> keyFlags_ = new LinkedHashMap<String, Boolean[]>();

	/** Adds a group (or changes its description and triggers). */
	public void addGroup(String groupName, String description, List<String> triggers) {
		groupDescriptions_.put(groupName, description);
		if (!groupKeys_.containsKey(groupName)) {
			groupKeys_.put(groupName, new ArrayList<String>());
		}
		if (triggers != null && !triggers.isEmpty()) {
			groupTriggers_.put(groupName, new ArrayList<String>(triggers));
		}
	}

	/** Adds a key to a group; flags are set when either is not null. */
	public void addKey(String groupName, String keyName, String description, Boolean hideEditSchema, Boolean hideSystemEventEmail) {
		if (!groupKeys_.containsKey(groupName)) {
			addGroup(groupName, null, null);
		}
		if (!groupKeys_.get(groupName).contains(keyName)) {
			groupKeys_.get(groupName).add(keyName);
		}
		keyDescriptions_.put(keyName, description);
		if (hideEditSchema != null || hideSystemEventEmail != null) {
			keyFlags_.put(keyName, new Boolean[] { Boolean.TRUE.equals(hideEditSchema), Boolean.TRUE.equals(hideSystemEventEmail) });
		}
	}

	public List<String> getGroupNames() {
		return new ArrayList<String>(groupKeys_.keySet());
	}

	public Optional<String> getGroupDescription(String groupName) {
		return Optional.ofNullable(groupDescriptions_.get(groupName));
	}

	public List<String> getKeys(String groupName) {
		List<String> keys = groupKeys_.get(groupName);
		return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
	}

	public Optional<String> getKeyDescription(String keyName) {
		return Optional.ofNullable(keyDescriptions_.get(keyName));
	}

	public boolean hasFlags(String keyName) {
		return keyFlags_.containsKey(keyName);
	}

	public Boolean getHideEditSchema(String keyName) {
		Boolean[] flags = keyFlags_.get(keyName);
		return flags == null ? null : flags[0];
	}

	public Boolean getHideSystemEventEmail(String keyName) {
		Boolean[] flags = keyFlags_.get(keyName);
		return flags == null ? null : flags[1];
	}

	public boolean hasTriggers(String groupName) {
		return groupTriggers_.containsKey(groupName);
	}

	public List<String> getTriggers(String groupName) {
		List<String> triggers = groupTriggers_.get(groupName);
		return triggers == null ? new ArrayList<String>() : new ArrayList<String>(triggers);
	}
}
