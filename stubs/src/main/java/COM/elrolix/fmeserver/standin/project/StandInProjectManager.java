// Stands in for the core server: the projects, their items and dependencies.
package COM.elrolix.fmeserver.standin.project;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectManager;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatus;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatusMessage;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Projects: named sets of items of the server (repositories and their items, schedules, topics,
 * subscriptions, publications, shared resources and paths in them, cleanup tasks, named
 * connections, accounts, roles, other projects). A project can only hold items that exist: testing
 * it reports each missing one, and adding or updating it with a missing item raises
 * UNPROCESSABLE_REQUEST. A missing project raises NOT_FOUND, a duplicate CONFLICT. A deep removal
 * also removes its items, through their managers, and reports those that could not be removed.
 * The icon is a PNG file. Lists are paged by PROJECT_LIMIT; PROJECT_INCLUDE_ITEMS FALSE leaves the
 * items out. The recent projects of a user are those the user last read, added or changed.
 */
public class StandInProjectManager implements IFMEProjectManager {
	private final StandInSession session_;

	public StandInProjectManager(StandInSession session) {
		session_ = session;
	}

	private static ProjectStore store() {
		return StandInState.get().getStore(ProjectStore.class, ProjectStore::new);
	}

	private static ProjectRecords.Project copy(ProjectRecords.Project project, boolean items) {
		ProjectRecords.Project copy = new ProjectRecords.Project(project.name_, project.description_, project.owner_, project.shareable_, project.uid_,
			project.version_, project.readme_, project.hubPublisherUid_, project.lastSaveDate_, project.userName_, store().icons_.containsKey(project.name_));
		if (items) {
			copy.items_.addAll(project.items_);
		}
		return copy;
	}

	private static ProjectRecords.Project find(String name) throws FMEServerException {
		ProjectRecords.Project project = store().projects_.get(name);
		if (project == null) {
			throw Records.notFound("The project \"{0}\" does not exist", name);
		}
		return project;
	}

	private static void check(IFMEProject project) throws FMEServerException {
		Records.name(project.getName(), "project name");
		List<IFMEProjectStatusMessage> messages = messages(project);
		if (!messages.isEmpty()) {
			throw Records.unprocessable("The project \"{0}\" holds an item that does not exist: {1}", project.getName(), messages.get(0).getMessage());
		}
	}

	public void addProject(IFMEProject project) throws FMEServerException {
		String user = Records.user(session_);
		check(project);
		synchronized (store()) {
			if (store().projects_.containsKey(project.getName())) {
				throw Records.conflict("The project \"{0}\" already exists", project.getName());
			}
			ProjectRecords.Project stored = new ProjectRecords.Project(project.getName(), project.getDescription(), user, project.isShareable(),
				UUID.randomUUID().toString(), version(project), text(project.getReadme()), text(project.getFmeHubPublisherUid()), new Date(), user, false);
			for (IFMEProjectItem item : project.getItems()) {
				stored.addItem(item.getType(), item.getScope(), item.getItemName());
			}
			store().projects_.put(stored.name_, stored);
			store().used(user, stored.name_);
		}
	}

	private static String version(IFMEProject project) {
		return project.getVersion() == null || project.getVersion().isEmpty() ? "1.0.0" : project.getVersion();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public IFMEProject createProject(String name, String description) throws FMEServerException {
		return new ProjectRecords.Project(name, description, Records.userOrNull(session_), true, null, null, "", "", null, Records.userOrNull(session_), false);
	}

	public IFMEProjectDeleteResult deepRemoveProject(String name) throws FMEServerException {
		Records.user(session_);
		ProjectRecords.Project project;
		synchronized (store()) {
			project = find(name);
			store().projects_.remove(name);
			store().icons_.remove(name);
			store().forget(name);
		}
		List<IFMEProjectItem> notDeleted = new ArrayList<IFMEProjectItem>();
		List<ProjectRecords.Item> items = new ArrayList<ProjectRecords.Item>(project.items_);
		// what lives in a repository, resource or topic goes before it
		items.sort((a, b) -> Integer.compare(containers(a.type_), containers(b.type_)));
		for (ProjectRecords.Item item : items) {
			boolean removed;
			try {
				removed = remove(item);
			} catch (FMEServerException e) {
				removed = false;
			}
			if (!removed) {
				notDeleted.add(item);
			}
		}
		return new ProjectRecords.DeleteResult(notDeleted);
	}

	private static int containers(IFMEProjectItem.FMEProjectItemType type) {
		switch (type) {
		case REPOSITORY:
		case SHAREDRESOURCE:
		case TOPIC:
		case USERROLE:
			return 1;
		default:
			return 0;
		}
	}

	public long getNumProjects(Map<String,String> directives) throws FMEServerException {
		synchronized (store()) {
			return store().projects_.size();
		}
	}

	public long getNumProjectsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return owned(owner, true).size();
	}

	public long getNumProjectsRecent(String userName, Map<String,String> directives) throws FMEServerException {
		return store().recent(userName).size();
	}

	public IFMEProject getProject(String name) throws FMEServerException {
		synchronized (store()) {
			ProjectRecords.Project project = find(name);
			store().used(Records.userOrNull(session_), name);
			return copy(project, true);
		}
	}

	public void getProjectIcon(String name, String iconFilePath) throws FMEServerException {
		byte[] icon;
		synchronized (store()) {
			find(name);
			icon = store().icons_.get(name);
		}
		if (icon == null) {
			throw Records.notFound("The project \"{0}\" has no icon", name);
		}
		Records.writeFile(iconFilePath, icon);
	}

	private static boolean withItems(Map<String,String> directives) {
		return directives == null || !"FALSE".equalsIgnoreCase(directives.get("PROJECT_INCLUDE_ITEMS"));
	}

	public List<IFMEProject> getProjects(Map<String,String> directives) throws FMEServerException {
		List<IFMEProject> list = new ArrayList<IFMEProject>();
		synchronized (store()) {
			for (ProjectRecords.Project project : store().projects_.values()) {
				list.add(copy(project, withItems(directives)));
			}
		}
		return Records.page(list, directives, "PROJECT_LIMIT");
	}

	private static List<IFMEProject> owned(String owner, boolean items) {
		List<IFMEProject> list = new ArrayList<IFMEProject>();
		synchronized (store()) {
			for (ProjectRecords.Project project : store().projects_.values()) {
				if (project.owner_ != null && project.owner_.equals(owner)) {
					list.add(copy(project, items));
				}
			}
		}
		return list;
	}

	public List<IFMEProject> getProjectsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return Records.page(owned(owner, withItems(directives)), directives, "PROJECT_LIMIT");
	}

	public List<IFMEProject> getProjectsRecent(String userName, Map<String,String> directives) throws FMEServerException {
		List<IFMEProject> list = new ArrayList<IFMEProject>();
		synchronized (store()) {
			for (String name : store().recent(userName)) {
				list.add(copy(store().projects_.get(name), withItems(directives)));
			}
		}
		return Records.page(list, directives, "PROJECT_LIMIT");
	}

	public boolean removeProject(String name) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			store().icons_.remove(name);
			store().forget(name);
			return store().projects_.remove(name) != null;
		}
	}

	public void removeProjectIcon(String name) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			find(name);
			if (store().icons_.remove(name) == null) {
				throw Records.notFound("The project \"{0}\" has no icon", name);
			}
		}
	}

	public IFMEProjectStatus testProject(IFMEProject project) throws FMEServerException {
		return new ProjectRecords.Status(messages(project));
	}

	/** One message per item of the project that does not exist. */
	private static List<IFMEProjectStatusMessage> messages(IFMEProject project) throws FMEServerException {
		List<IFMEProjectStatusMessage> messages = new ArrayList<IFMEProjectStatusMessage>();
		for (IFMEProjectItem item : project.getItems()) {
			if (item.getType() == IFMEProjectItem.FMEProjectItemType.PROJECT && item.getItemName().equals(project.getName())) {
				messages.add(new ProjectRecords.StatusMessage(item, "A project cannot hold itself"));
			} else if (!exists(item)) {
				messages.add(new ProjectRecords.StatusMessage(item, "The " + item.getType().name().toLowerCase() + " \"" + item.getItemLegacyName() + "\" does not exist"));
			}
		}
		return messages;
	}

	private static boolean inRepository(IFMERepositoryManager repositories, String repository, String item) throws FMEServerException {
		return repository != null && repositories.repositoryExists(repository) && repositories.getRepository(repository).itemExists(item);
	}

	/** Whether the item exists, asked of its manager. */
	private static boolean exists(IFMEProjectItem item) throws FMEServerException {
		StandInSession internal = StandInSession.internal();
		String name = item.getItemName();
		switch (item.getType()) {
		case PROJECT:
			synchronized (store()) {
				return store().projects_.containsKey(name);
			}
		case REPOSITORY:
			return internal.getRepositoryManager().repositoryExists(name);
		case WORKSPACE:
		case CUSTOMFORMAT:
		case CUSTOMTRANSFORM:
		case TEMPLATE:
			return inRepository(internal.getRepositoryManager(), item.getScope(), name);
		case SCHEDULE:
			return item.getScope() != null && internal.getScheduleManager().taskExists(item.getScope(), name);
		case TOPIC:
			return internal.getNotificationManager().topicExists(name);
		case SUBSCRIPTION:
			return internal.getNotificationManager().subscriptionExists(name);
		case PUBLICATION:
			return internal.getRelayManager().publicationExists(name);
		case SHAREDRESOURCE:
			return internal.getSharedResourceManager().sharedResourceExists(name);
		case SHAREDRESOURCEPATH:
			return item.getScope() != null && internal.getSharedResourceManager().sharedResourceExists(item.getScope())
				&& internal.getSharedResourceManager().getMountPointWithDecryptedSecrets(item.getScope()).exists(new FMEPath(name));
		case CLEANUPTASK:
			return item.getScope() != null && internal.getCleanupManager().taskExists(item.getScope(), name);
		case NAMEDCONNECTION:
			return internal.getNamedConnectionManager().namedConnectionExists(name);
		case USERACCOUNT:
			return internal.getSecurityManager().userAccountExists(name);
		case USERROLE:
			return internal.getSecurityManager().userRoleExists(name);
		case APP:
			return internal.getServerAppManager().serverAppExists(name);
		case APPSUITE:
			return internal.getServerAppManager().serverAppSuiteExists(name);
		case AUTOMATION:
			try {
				return internal.getAutomationManager().getAutomation(UUID.fromString(name)) != null;
			} catch (IllegalArgumentException e) {
				return false;
			} catch (FMEServerException e) {
				if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.NOT_FOUND) {
					return false;
				}
				throw e;
			}
		case USERTOKEN:
			return item.getScope() != null && internal.getSecurityManager().getUserTokens(item.getScope(), null).stream().anyMatch(t -> name.equals(t.getName()));
		default:
			return false;
		}
	}

	/** Removes the item through its manager; false when it could not be removed. */
	private static boolean remove(IFMEProjectItem item) throws FMEServerException {
		StandInSession internal = StandInSession.internal();
		String name = item.getItemName();
		switch (item.getType()) {
		case PROJECT:
			synchronized (store()) {
				store().icons_.remove(name);
				store().forget(name);
				return store().projects_.remove(name) != null;
			}
		case REPOSITORY:
			return internal.getRepositoryManager().removeRepository(name);
		case WORKSPACE:
		case CUSTOMFORMAT:
		case CUSTOMTRANSFORM:
		case TEMPLATE:
			return item.getScope() != null && internal.getRepositoryManager().getRepository(item.getScope()).removeItem(name);
		case SCHEDULE:
			return internal.getScheduleManager().removeTask(item.getScope(), name);
		case TOPIC:
			return internal.getNotificationManager().removeTopic(name);
		case SUBSCRIPTION:
			return internal.getNotificationManager().removeSubscription(name);
		case PUBLICATION:
			return internal.getRelayManager().removePublication(name);
		case SHAREDRESOURCE:
			return internal.getSharedResourceManager().removeSharedResource(name);
		case SHAREDRESOURCEPATH:
			return internal.getSharedResourceManager().getMountPointWithDecryptedSecrets(item.getScope()).delete(new FMEPath(name));
		case CLEANUPTASK:
			return internal.getCleanupManager().removeTask(item.getScope(), name);
		case NAMEDCONNECTION:
			return internal.getNamedConnectionManager().removeNamedConnection(name);
		case USERACCOUNT:
			return internal.getSecurityManager().removeUserAccount(name);
		case USERROLE:
			return internal.getSecurityManager().removeUserRole(name);
		case APP:
			internal.getServerAppManager().removeServerApp(name);
			return true;
		case APPSUITE:
			internal.getServerAppManager().removeServerAppSuite(name);
			return true;
		case AUTOMATION:
			internal.getAutomationManager().removeAutomation(UUID.fromString(name));
			return true;
		case USERTOKEN:
			return internal.getSecurityManager().removeUserToken(item.getScope(), name);
		default:
			return false;
		}
	}

	/** Replaces the project's name, description and items; owner, uid, readme and icon stay. */
	public void updateProject(String originalName, IFMEProject project) throws FMEServerException {
		String user = Records.user(session_);
		check(project);
		synchronized (store()) {
			ProjectRecords.Project old = find(originalName);
			if (!originalName.equals(project.getName()) && store().projects_.containsKey(project.getName())) {
				throw Records.conflict("The project \"{0}\" already exists", project.getName());
			}
			ProjectRecords.Project stored = new ProjectRecords.Project(project.getName(), project.getDescription(), old.owner_, old.shareable_, old.uid_,
				project.getVersion() == null || project.getVersion().isEmpty() ? old.version_ : project.getVersion(),
				project.getReadme() == null || project.getReadme().isEmpty() ? old.readme_ : project.getReadme(), old.hubPublisherUid_, new Date(), user, false);
			for (IFMEProjectItem item : project.getItems()) {
				stored.addItem(item.getType(), item.getScope(), item.getItemName());
			}
			store().projects_.remove(originalName);
			store().projects_.put(stored.name_, stored);
			byte[] icon = store().icons_.remove(originalName);
			if (icon != null) {
				store().icons_.put(stored.name_, icon);
			}
			store().forget(originalName);
			store().used(user, stored.name_);
		}
	}

	/** The icon must be a PNG file. */
	public void updateProjectIcon(String name, String iconFilePath) throws FMEServerException {
		Records.user(session_);
		byte[] icon = Records.readFile(iconFilePath);
		if (icon.length < 8 || (icon[0] & 0xff) != 0x89 || icon[1] != 'P' || icon[2] != 'N' || icon[3] != 'G') {
			throw Records.unprocessable("The project icon must be a PNG image");
		}
		synchronized (store()) {
			find(name);
			store().icons_.put(name, icon);
		}
	}
}
