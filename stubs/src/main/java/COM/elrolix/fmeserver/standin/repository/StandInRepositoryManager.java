// Stands in for the core server: the repositories, their items, resources and services.
package COM.elrolix.fmeserver.standin.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.packages.IFMEPackage;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.packages.StandInPackages;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;

/**
 * The repositories (see RepositoryStore for their place on disk) and the services. Lists take
 * pages ("..._LIMIT" = "offset count"); item summaries across repositories take ITEM_TYPE and
 * REPOSITORY. Adding a repository makes the caller its owner.
 */
public class StandInRepositoryManager implements IFMERepositoryManager {
	private final StandInSession session_;

	public StandInRepositoryManager(StandInSession session) {
		session_ = session;
	}

	/** Notes that the user ran the workspace (the recent workspaces). */
	public static void workspaceRan(String userName, String repository, String workspace) {
		RepositoryStore.get().ran(userName, repository, workspace);
	}

	private static RepositoryStore store() {
		return RepositoryStore.get();
	}

	private StandInRepository repository(String name) throws FMEServerException {
		Properties info = store().repositoryInfo(name);
		return new StandInRepository(session_, name, info.getProperty("description", ""), info.getProperty("owner"), !"false".equals(info.getProperty("shareable")));
	}

	public void addRepository(String name, String description) throws FMEServerException {
		store().addRepository(session_, name, description);
		StandInRecorder.repository(repository(name));
	}

	public void updateRepository(String name, String description) throws FMEServerException {
		store().updateRepository(session_, name, description);
	}

	public boolean removeRepository(String name) throws FMEServerException {
		boolean removed = store().removeRepository(session_, name);
		if (removed) {
			StandInRecorder.repositoryRemoved(name);
		}
		return removed;
	}

	public boolean repositoryExists(String name) throws FMEServerException {
		return store().repositoryExists(name);
	}

	public IFMERepository getRepository(String repository) throws FMEServerException {
		RepositoryStore.identity(session_);
		return repository(repository);
	}

	public ArrayList<IFMERepository> getRepositories(Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(repositories(null), directives);
	}

	public List<IFMERepository> getRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(repositories(owner), directives);
	}

	public long getNumRepositories(Map<String, String> directives) throws FMEServerException {
		return repositories(null).size();
	}

	public long getNumRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return repositories(owner).size();
	}

	private List<IFMERepository> repositories(String owner) throws FMEServerException {
		RepositoryStore.identity(session_);
		List<IFMERepository> list = new ArrayList<IFMERepository>();
		for (String name : store().repositories()) {
			StandInRepository repository = repository(name);
			if (owner == null || owner.equalsIgnoreCase(repository.getOwner())) {
				list.add(repository);
			}
		}
		return list;
	}

	// ---- item summaries across repositories

	public List<IFMEItemSummary> getItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(items(directives), directives);
	}

	public long getNumItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return items(directives).size();
	}

	private List<IFMEItemSummary> items(Map<String, String> directives) throws FMEServerException {
		RepositoryStore.identity(session_);
		String only = StandInPaging.get(directives, "REPOSITORY");
		Map<String, String> filter = new java.util.HashMap<String, String>();
		if (StandInPaging.get(directives, "ITEM_TYPE") != null) {
			filter.put("ITEM_TYPE", directives.get("ITEM_TYPE"));
		}
		List<IFMEItemSummary> items = new ArrayList<IFMEItemSummary>();
		for (String name : store().repositories()) {
			if (only == null || only.equals(name)) {
				items.addAll(repository(name).getItemSummaries(filter));
			}
		}
		return items;
	}

	public List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(summaries(store().favorites(user(userName))), directives);
	}

	public long getNumFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return summaries(store().favorites(user(userName))).size();
	}

	/** The workspaces the user ran lately, the latest first. */
	public List<IFMEItemSummary> getRecentWorkspaceSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(summaries(store().recent(user(userName))), directives);
	}

	public long getNumRecentWorkspaceSummaries(String userName, Map<String, String> directives) throws FMEServerException {
		return summaries(store().recent(user(userName))).size();
	}

	private String user(String userName) throws FMEServerException {
		IFMEIdentity identity = RepositoryStore.identity(session_);
		return userName == null ? identity.getUserName() : userName;
	}

	private List<IFMEItemSummary> summaries(List<String[]> keys) throws FMEServerException {
		List<IFMEItemSummary> items = new ArrayList<IFMEItemSummary>();
		for (String[] key : keys) {
			if (store().repositoryExists(key[0]) && store().itemExists(key[0], key[1])) {
				items.add(store().item(session_, key[0], key[1]));
			}
		}
		return items;
	}

	/**
	 * The property accessor of what the directives name: SERVICE, or REPOSITORY with ITEM. The
	 * accessor handed out is the object's own; its updatePropertyAccessor keeps changes.
	 */
	public IFMEPropertyAccessor getPropertyAccessor(Map<String, String> directives) throws FMEServerException {
		RepositoryStore.identity(session_);
		String service = StandInPaging.get(directives, "SERVICE");
		if (service != null) {
			return store().service(session_, service).getPropertyAccessor();
		}
		String repository = StandInPaging.get(directives, "REPOSITORY");
		String item = StandInPaging.get(directives, "ITEM");
		if (repository != null && item != null) {
			return store().item(session_, repository, item).getPropertyAccessor();
		}
		throw StandInErrors.unprocessable("Name a SERVICE, or a REPOSITORY and ITEM, to get properties of");
	}

	// ---- services

	public IFMEService getService(String serviceName) throws FMEServerException {
		RepositoryStore.identity(session_);
		return store().service(session_, serviceName);
	}

	public ArrayList<IFMEService> getServices(Map<String, String> directives) throws FMEServerException {
		RepositoryStore.identity(session_);
		return StandInPaging.page(new ArrayList<IFMEService>(store().services(session_)), directives);
	}

	public boolean serviceExists(String name) throws FMEServerException {
		return store().serviceExists(name);
	}

	public void addService(IFMEService service) throws FMEServerException {
		store().putService(session_, StandInService.of(StandInErrors.require("service", service)), false);
	}

	public void updateService(IFMEService service) throws FMEServerException {
		store().putService(session_, StandInService.of(StandInErrors.require("service", service)), true);
	}

	public boolean removeService(String name) throws FMEServerException {
		return store().removeService(session_, name);
	}

	public boolean registerUploadedPackage(IFMEPackage fmePackage) throws FMEServerException {
		return StandInPackages.register(session_, fmePackage);
	}
}
