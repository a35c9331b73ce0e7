// Stands in for the core server's service definition: a web service that runs repository items (name, URL pattern, which item types may register, properties).
package COM.elrolix.fmeserver.standin.repository;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.security.StandInErrors;

/**
 * A service. One made by createService is a plain definition for addService; one handed out by
 * the repository manager is bound to its session, so registerItem and getRegisteredItems act on
 * the stored registrations.
 */
public class StandInService implements IFMEService {
	private String name_;
	private String displayName_;
	private String description_;
	private String urlPattern_;
	private boolean isEnabled_ = true;
	private final Set<IFMEItem.ItemType> allowed_ = EnumSet.of(IFMEItem.ItemType.WORKSPACE);
	private FMEPropertyAccessor properties_ = new FMEPropertyAccessor();
	private StandInSession session_;

	public StandInService() {
	}

	StandInService(String name, String displayName, String description, String urlPattern) {
		name_ = name;
		displayName_ = displayName;
		description_ = description;
		urlPattern_ = urlPattern;
	}

	/** A copy of the definition bound to the session. */
	StandInService copy(StandInSession session) {
		StandInService copy = new StandInService(name_, displayName_, description_, urlPattern_);
		copy.isEnabled_ = isEnabled_;
		copy.allowed_.clear();
		copy.allowed_.addAll(allowed_);
		copy.properties_ = FMEPropertyAccessor.copy(properties_);
		copy.session_ = session;
		return copy;
	}

	/** The definition given by a caller, as stored. */
	static StandInService of(IFMEService given) {
		StandInService stored = new StandInService(given.getName(), given.getDisplayName(), given.getDescription(), given.getURLPattern());
		stored.isEnabled_ = given.getIsEnabled();
		stored.allowed_.clear();
		for (IFMEItem.ItemType type : IFMEItem.ItemType.values()) {
			if (given.getIsItemRegistrationAllowed(type)) {
				stored.allowed_.add(type);
			}
		}
		stored.properties_ = FMEPropertyAccessor.copy(given.getPropertyAccessor());
		return stored;
	}

	public String getName() {
		return name_;
	}

	/** A missing name is kept as "" (callers validate the name with getName().trim()). */
	public void setName(String name) {
		name_ = name == null ? "" : name;
	}

	public String getDisplayName() {
		return displayName_ == null ? name_ : displayName_;
	}

	public void setDisplayName(String displayName) {
		displayName_ = displayName;
	}

	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	public String getURLPattern() {
		return urlPattern_;
	}

	public void setURLPattern(String urlPattern) {
		urlPattern_ = urlPattern;
	}

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean isEnabled) {
		isEnabled_ = isEnabled;
	}

	public boolean getIsItemRegistrationAllowed(IFMEItem.ItemType itemType) {
		return allowed_.contains(itemType);
	}

	public void setIsItemRegistrationAllowed(IFMEItem.ItemType itemType, boolean allowed) {
		if (allowed) {
			allowed_.add(itemType);
		} else {
			allowed_.remove(itemType);
		}
	}

	public void setIsWorkspaceRegistrationAllowed(boolean isAllowed) {
		setIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE, isAllowed);
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	/** Keeps the properties given (the stored service changes once it is bound to a session). */
	public void updatePropertyAccessor(IFMEPropertyAccessor propAccessor) throws FMEServerException {
		properties_ = FMEPropertyAccessor.copy(propAccessor);
		if (session_ != null) {
			RepositoryStore.get().updateServiceProperties(session_, name_, properties_);
		}
	}

	private StandInSession session() throws FMEServerException {
		if (session_ == null) {
			throw StandInErrors.unprocessable("The service \"" + name_ + "\" is not stored yet: add it first");
		}
		return session_;
	}

	public void registerItem(String repositoryName, String itemName) throws FMEServerException {
		RepositoryStore.get().register(session(), name_, repositoryName, itemName, true);
	}

	public void deregisterItem(String repositoryName, String itemName) throws FMEServerException {
		RepositoryStore.get().register(session(), name_, repositoryName, itemName, false);
	}

	/** The registered items, of the type named by ITEM_TYPE when given (all versions alike). */
	public ArrayList<IFMEItem> getRegisteredItems(Map<String, String> directives) throws FMEServerException {
		return RepositoryStore.get().registeredItems(session(), name_, directives == null ? null : directives.get("ITEM_TYPE"));
	}
}
