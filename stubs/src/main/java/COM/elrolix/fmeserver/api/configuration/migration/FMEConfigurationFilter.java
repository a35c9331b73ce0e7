// Stands in for the core server client API class FMEConfigurationFilter: a tree of names choosing what a migration copies.
package COM.elrolix.fmeserver.api.configuration.migration;

import java.util.ArrayList;
import java.util.List;

public class FMEConfigurationFilter implements IFMEConfigurationFilter {
	private final String name_;
	private final List<IFMEConfigurationFilter> children_ = new ArrayList<IFMEConfigurationFilter>();

	public FMEConfigurationFilter(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	public void add(IFMEConfigurationFilter child) {
		children_.add(child);
	}

	/** Adds a leaf child of the given name. */
	public void add(String name) {
		children_.add(new FMEConfigurationFilter(name));
	}

	/** The child of the given name, or null. */
	public IFMEConfigurationFilter get(String name) {
		for (IFMEConfigurationFilter child : children_) {
			if (child.getName() == null ? name == null : child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public List<IFMEConfigurationFilter> getChildren() {
		return new ArrayList<IFMEConfigurationFilter>(children_);
	}

	public int size() {
		return children_.size();
	}
}
