// Stands in for the core server client API class FMEJobRouterTag: a job queue (tag) with its engines and repositories.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FMEJobRouterTag implements IFMEJobRouterTag {
	private final String name_;
	private final String description_;
	private final List<String> engines_;
	private final List<String> repositories_;
	private final int priority_;
	private final FMEJobRouterTagType type_;

	public FMEJobRouterTag(String name, String description, List<String> engines, List<String> repositories, int priority) throws FMEServerException {
		this(name, description, engines, repositories, priority, FMEJobRouterTagType.STANDARD);
	}

	public FMEJobRouterTag(String name, String description, int priority, FMEJobRouterTagType type) {
		this(name, description, null, null, priority, type);
	}

	private FMEJobRouterTag(String name, String description, List<String> engines, List<String> repositories, int priority, FMEJobRouterTagType type) {
		name_ = name;
		description_ = description;
		engines_ = engines == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(engines));
		repositories_ = repositories == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(repositories));
		priority_ = priority;
		type_ = type == null ? FMEJobRouterTagType.STANDARD : type;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public List<String> getEngineAssociations() {
		return engines_;
	}

	public List<String> getRepositoryAssociations() {
		return repositories_;
	}

	public int getPriority() {
		return priority_;
	}

	public FMEJobRouterTagType getType() {
		return type_;
	}

	/** A tag the caller builds is never the default tag; the job router marks that one. */
	public boolean isDefaultTag() {
		return false;
	}
}
