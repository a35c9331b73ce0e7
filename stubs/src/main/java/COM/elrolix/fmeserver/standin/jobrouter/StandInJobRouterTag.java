// Stands in for the core server's job router tag: a queue of jobs with its priority and the engines and repositories bound to it.
package COM.elrolix.fmeserver.standin.jobrouter;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEJobRouterTagType;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;

/** A snapshot of a stored tag, which knows whether it is the default tag. */
public class StandInJobRouterTag implements IFMEJobRouterTag {
	final String name_;
	final String description_;
	final int priority_;
	final FMEJobRouterTagType type_;
	final List<String> engines_;
	final List<String> repositories_;
	final boolean isDefault_;

	StandInJobRouterTag(String name, String description, int priority, FMEJobRouterTagType type, List<String> engines, List<String> repositories, boolean isDefault) {
		name_ = name;
		description_ = description;
		priority_ = priority;
		type_ = type;
		engines_ = new ArrayList<String>(engines);
		repositories_ = new ArrayList<String>(repositories);
		isDefault_ = isDefault;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public int getPriority() {
		return priority_;
	}

	public FMEJobRouterTagType getType() {
		return type_;
	}

	/** The snapshot's own list: a caller may change it and hand the tag back to updateTag. */
	public List<String> getEngineAssociations() {
		return engines_;
	}

	public List<String> getRepositoryAssociations() {
		return new ArrayList<String>(repositories_);
	}

	public boolean isDefaultTag() {
		return isDefault_;
	}
}
