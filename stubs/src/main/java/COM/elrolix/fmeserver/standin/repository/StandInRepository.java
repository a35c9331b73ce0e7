// Stands in for the core server's repository: its items with their files and resources, favourites and service registrations, acting as the session's caller.
package COM.elrolix.fmeserver.standin.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.IFMEWorkspaceService;
import COM.elrolix.fmeserver.api.IFMEWorkspaceSummary;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;

/**
 * A repository as the session's caller sees it. A missing item raises NOT_FOUND, except in
 * getItem(name), which answers null, and the boolean calls (getItem and getResource into a file
 * answer false). Item lists take the
 * ITEM_TYPE directive (WORKSPACE, CUSTOMFORMAT, CUSTOMTRANSFORM, TEMPLATE) and pages
 * (ITEMSUMMARY_LIMIT "offset count").
 */
public class StandInRepository implements IFMERepository {
	private final StandInSession session_;
	private final String name_;
	private final String description_;
	private final String owner_;
	private final boolean isShareable_;

	StandInRepository(StandInSession session, String name, String description, String owner, boolean isShareable) {
		session_ = session;
		name_ = name;
		description_ = description;
		owner_ = owner;
		isShareable_ = isShareable;
	}

	private static RepositoryStore store() {
		return RepositoryStore.get();
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public String getOwner() {
		return owner_;
	}

	public boolean isShareable() {
		return isShareable_;
	}

	// ---- items

	public void addItem(String itemName, String fileName) throws FMEServerException {
		store().putItem(session_, name_, itemName, fileName, false);
		StandInRecorder.item(this, getItem(itemName));
	}

	public void updateItem(String name, String fileName) throws FMEServerException {
		store().putItem(session_, name_, name, fileName, true);
		StandInRecorder.item(this, getItem(name));
	}

	public boolean removeItem(String name) throws FMEServerException {
		boolean removed = store().removeItem(session_, name_, name);
		if (removed) {
			StandInRecorder.itemRemoved(name_, name);
		}
		return removed;
	}

	public boolean itemExists(String name) throws FMEServerException {
		return store().itemExists(name_, name);
	}

	public IFMEItem getItem(String name) throws FMEServerException {
		RepositoryStore.identity(session_);
		return store().itemExists(name_, name) ? store().item(session_, name_, name) : null;
	}

	/** Writes a copy of the item's file to destPath; false when there is no such item. */
	public boolean getItem(String name, String destPath) throws FMEServerException {
		RepositoryStore.identity(session_);
		return store().copyItem(name_, name, destPath);
	}

	private StandInItem item(String name, IFMEItem.ItemType type) throws FMEServerException {
		RepositoryStore.identity(session_);
		if (FMEItem.getItemType(name) != type) {
			throw StandInErrors.notFound("The " + type.name().toLowerCase(java.util.Locale.ROOT), name);
		}
		return store().item(session_, name_, name);
	}

	public IFMEWorkspace getWorkspace(String workspaceName) throws FMEServerException {
		return item(workspaceName, IFMEItem.ItemType.WORKSPACE);
	}

	public IFMECustomFormat getCustomFormat(String name) throws FMEServerException {
		return item(name, IFMEItem.ItemType.CUSTOMFORMAT);
	}

	public IFMECustomTransformer getCustomTransformer(String name) throws FMEServerException {
		return item(name, IFMEItem.ItemType.CUSTOMTRANSFORM);
	}

	public IFMETemplate getTemplate(String name) throws FMEServerException {
		return item(name, IFMEItem.ItemType.TEMPLATE);
	}

	/** The items of the type (all types for null), in name order. */
	private List<StandInItem> items(IFMEItem.ItemType type) throws FMEServerException {
		RepositoryStore.identity(session_);
		List<StandInItem> items = new ArrayList<StandInItem>();
		for (String name : store().items(name_)) {
			if (type == null || FMEItem.getItemType(name) == type) {
				items.add(store().item(session_, name_, name));
			}
		}
		return items;
	}

	private static IFMEItem.ItemType type(Map<String, String> filter) throws FMEServerException {
		String type = StandInPaging.get(filter, "ITEM_TYPE");
		if (type == null || type.isEmpty()) {
			return null;
		}
		try {
			return IFMEItem.ItemType.valueOf(type.toUpperCase(java.util.Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw StandInErrors.unprocessable("\"" + type + "\" is not an item type");
		}
	}

	public ArrayList<IFMECustomFormat> getCustomFormats(Map<String, String> filter) throws FMEServerException {
		return StandInPaging.page(new ArrayList<IFMECustomFormat>(items(IFMEItem.ItemType.CUSTOMFORMAT)), filter);
	}

	public ArrayList<IFMECustomTransformer> getCustomTransformers(Map<String, String> filter) throws FMEServerException {
		return StandInPaging.page(new ArrayList<IFMECustomTransformer>(items(IFMEItem.ItemType.CUSTOMTRANSFORM)), filter);
	}

	public ArrayList<IFMETemplate> getTemplates(Map<String, String> filter) throws FMEServerException {
		return StandInPaging.page(new ArrayList<IFMETemplate>(items(IFMEItem.ItemType.TEMPLATE)), filter);
	}

	public ArrayList<IFMEWorkspaceSummary> getWorkspaceSummaries(Map<String, String> filter) throws FMEServerException {
		return StandInPaging.page(new ArrayList<IFMEWorkspaceSummary>(items(IFMEItem.ItemType.WORKSPACE)), filter);
	}

	public List<IFMEItemSummary> getItemSummaries(Map<String, String> filter) throws FMEServerException {
		return StandInPaging.page(new ArrayList<IFMEItemSummary>(items(type(filter))), filter);
	}

	public long getNumItemSummaries(Map<String, String> filter) throws FMEServerException {
		return items(type(filter)).size();
	}

	// ---- favourites

	public void addFavoriteItem(String workspaceName) throws FMEServerException {
		store().favorite(RepositoryStore.identity(session_).getUserName(), name_, workspaceName, true);
	}

	public void removeFavoriteItem(String workspaceName) throws FMEServerException {
		store().favorite(RepositoryStore.identity(session_).getUserName(), name_, workspaceName, false);
	}

	public List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(favorites(userName), directives);
	}

	public long getNumFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return favorites(userName).size();
	}

	private List<IFMEItemSummary> favorites(String userName) throws FMEServerException {
		RepositoryStore.identity(session_);
		List<IFMEItemSummary> items = new ArrayList<IFMEItemSummary>();
		for (String[] key : store().favorites(userName)) {
			if (key[0].equals(name_) && store().itemExists(key[0], key[1])) {
				items.add(store().item(session_, key[0], key[1]));
			}
		}
		return items;
	}

	// ---- resources

	public void addResource(String item, String resourceName, String fileName) throws FMEServerException {
		store().putResource(session_, name_, item, resourceName, fileName, false);
	}

	public void updateResource(String item, String resourceName, String fileName) throws FMEServerException {
		store().putResource(session_, name_, item, resourceName, fileName, true);
	}

	public IFMEResource getResource(String item, String resourceName) throws FMEServerException {
		RepositoryStore.identity(session_);
		return store().resource(name_, item, resourceName);
	}

	/** Writes a copy of the resource to destPath; false when the item has no such resource. */
	public boolean getResource(String item, String resourceName, String destPath) throws FMEServerException {
		RepositoryStore.identity(session_);
		return store().copyResource(name_, item, resourceName, destPath);
	}

	public Collection<IFMEResource> getResources(String item, Map<String, String> filter) throws FMEServerException {
		RepositoryStore.identity(session_);
		return StandInPaging.page(store().resources(name_, item), filter);
	}

	public boolean resourceExists(String item, String resourceName) throws FMEServerException {
		return store().resourceExists(name_, item, resourceName);
	}

	public boolean removeResource(String item, String resourceName) throws FMEServerException {
		return store().removeResource(session_, name_, item, resourceName);
	}

	// ---- service registrations

	public void registerWorkspaceService(String name, String service) throws FMEServerException {
		store().register(session_, service, name_, name, true);
	}

	public boolean deregisterWorkspaceService(String name, String serviceName) throws FMEServerException {
		if (!workspaceServiceExists(name, serviceName)) {
			return false;
		}
		store().register(session_, serviceName, name_, name, false);
		return true;
	}

	public boolean workspaceServiceExists(String name, String service) throws FMEServerException {
		return store().registrations(name_, name).contains(service);
	}

	public List<IFMEServiceSummary> getServiceSummaries(String item, Map<String, String> filter) throws FMEServerException {
		RepositoryStore.identity(session_);
		List<IFMEServiceSummary> summaries = new ArrayList<IFMEServiceSummary>();
		for (String service : store().registrations(name_, item)) {
			final StandInService s = store().service(session_, service);
			summaries.add(new IFMEServiceSummary() {
				public String getName() {
					return s.getName();
				}

				public String getDisplayName() {
					return s.getDisplayName();
				}
			});
		}
		return StandInPaging.page(summaries, filter);
	}

	/** Each registration of a workspace of the repository with a service. */
	public ArrayList<IFMEWorkspaceService> getWorkspaceServices(Map<String, String> filter) throws FMEServerException {
		ArrayList<IFMEWorkspaceService> list = new ArrayList<IFMEWorkspaceService>();
		for (final StandInItem workspace : items(IFMEItem.ItemType.WORKSPACE)) {
			for (String service : store().registrations(name_, workspace.getName())) {
				final IFMEService s = store().service(session_, service);
				list.add(new IFMEWorkspaceService() {
					public IFMEService getService() {
						return s;
					}

					public IFMEWorkspaceSummary getWorkspaceSummary() {
						return workspace;
					}
				});
			}
		}
		return StandInPaging.page(list, filter);
	}
}
