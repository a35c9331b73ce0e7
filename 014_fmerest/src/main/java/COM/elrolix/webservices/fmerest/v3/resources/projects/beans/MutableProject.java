/*
 * Holds one project's contents as a modifiable bean that is marshaled under the name "project":
 * text fields plus one list per kind of project item. It can be filled in three ways: by
 * constructors that store given collections, by setters, or from an IFMEProject whose items are
 * sorted into lists by their type. addItem, removeItem and itemExists take a ProjectItemType, a
 * scope and a name, and route the call to the matching list. Repository items, schedules, cleanup
 * tasks and resource paths match on scope and name together; the other handled kinds match on name
 * alone. Resource paths are compared after one leading and one trailing slash are stripped.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.projects.ProjectItemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Each list starts as an empty ArrayList, so a bean built with the no-argument constructor, or
 * from an IFMEProject, can be added to at once. The collection-taking constructors and setters
 * replace these lists with whatever the caller passes, including null.
 */
@Marshal(name="project")
public class MutableProject implements IProject {

	private String name_;
	private String description_;
	/**
	 * Projects, repositories, topics, subscriptions, publications, resource connections,
	 * connections, accounts and roles are plain ProjectItem lists, matched by exact,
	 * case-sensitive name only.
	 */
	private Collection<ProjectItem> projects_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> repositories_ = new ArrayList<ProjectItem>();
	/**
	 * Workspaces, custom formats, custom transformers and templates hold ProjectRepositoryItem
	 * entries, which are matched when getRepositoryName() equals the scope and getName() equals
	 * the item name.
	 */
	private Collection<ProjectRepositoryItem> workspaces_ = new ArrayList<ProjectRepositoryItem>();
	private Collection<ProjectRepositoryItem> customFormats_ = new ArrayList<ProjectRepositoryItem>();
	private Collection<ProjectRepositoryItem> customTransformers_ = new ArrayList<ProjectRepositoryItem>();
	private Collection<ProjectRepositoryItem> templates_ = new ArrayList<ProjectRepositoryItem>();
	/**
	 * Schedule entries are matched on getCategory() against the scope together with getName().
	 */
	private Collection<ProjectScheduleItem> schedules_ = new ArrayList<ProjectScheduleItem>();
	private Collection<ProjectItem> topics_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> subscriptions_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> publications_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> resourceConnections_ = new ArrayList<ProjectItem>();
	/**
	 * Resource path entries are matched on getName() against the scope and on the slash-trimmed
	 * getPath() against the trimmed item name.
	 */
	private Collection<ProjectResourcePathItem> resourcePaths_ = new ArrayList<ProjectResourcePathItem>();
	/**
	 * Cleanup task entries use the same category-plus-name match as schedules.
	 */
	private Collection<ProjectCleanupTaskItem> cleanupTasks_ = new ArrayList<ProjectCleanupTaskItem>();
	private Collection<ProjectItem> connections_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> userAccounts_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> userRoles_ = new ArrayList<ProjectItem>();
	/**
	 * The IFMEProject constructor and the eighteen-argument constructor leave uid_,
	 * hubPublisherUid_, readme_ and version_ null; only the long constructor or the setters fill
	 * them.
	 */
	private String uid_;
	private String hubPublisherUid_;
	private String readme_;
	private String version_;
	/**
	 * ProjectItemType has no case for tokens, apps, app suites, packages or deployment parameters,
	 * so these lists are never changed by addItem or removeItem and are never searched by
	 * itemExists.
	 */
	private Collection<ProjectTokenItem> userTokens_ = new ArrayList<ProjectTokenItem>();
	private Collection<ProjectItem> apps_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> appSuites_ = new ArrayList<ProjectItem>();
	private Collection<ProjectItem> packages_ = new ArrayList<ProjectItem>();
	/**
	 * No constructor takes deployment parameters; only setDeploymentParameters replaces this empty
	 * list.
	 */
	private Collection<ProjectItem> deploymentParameters_ = new ArrayList<ProjectItem>();

	public MutableProject() {
	}
	
	/**
	 * A null argument leaves that list null, and a later addItem, removeItem or itemExists call
	 * for that kind would then throw NullPointerException. Fields that are not parameters here
	 * keep their initial values: empty lists for tokens, apps, app suites, packages and deployment
	 * parameters, and null strings.
	 */
	public MutableProject(
		String name,
		String description,
		Collection<ProjectItem> projects,
		Collection<ProjectItem> repositories,
		Collection<ProjectRepositoryItem> workspaces,
		Collection<ProjectRepositoryItem> customFormats,
		Collection<ProjectRepositoryItem> customTransformers,
		Collection<ProjectRepositoryItem> templates ,
		Collection<ProjectScheduleItem> schedules,
		Collection<ProjectItem> topics,
		Collection<ProjectItem> subscriptions,
		Collection<ProjectItem> publications,
		Collection<ProjectItem> resourceConnections,
		Collection<ProjectResourcePathItem> resourcePaths,
		Collection<ProjectCleanupTaskItem> cleanupTasks,
		Collection<ProjectItem> connections,
		Collection<ProjectItem> userAccounts,
		Collection<ProjectItem> userRoles
	) {
		name_ = name;
		description_ = description;
		projects_ = projects;
		repositories_ = repositories;
		workspaces_ = workspaces;
		customFormats_ = customFormats;
		customTransformers_ = customTransformers;
		templates_ = templates;
		schedules_ = schedules;
		topics_ = topics;
		subscriptions_ = subscriptions;
		publications_ = publications;
		resourceConnections_ = resourceConnections;
		resourcePaths_ = resourcePaths;
		cleanupTasks_ = cleanupTasks;
		connections_ = connections;
		userAccounts_ = userAccounts;
		userRoles_ = userRoles;
	}

	/**
	 * All the parts of a project in the order IProject lists them, deployment parameters aside.
	 * As in the constructor above, the collections are stored themselves.
	 */
	public MutableProject(
		String name,
		String uid,
		String hubPublisherUid,
		String description,
		String readme,
		String version,
		Collection<ProjectItem> projects,
		Collection<ProjectItem> repositories,
		Collection<ProjectRepositoryItem> workspaces,
		Collection<ProjectRepositoryItem> customFormats,
		Collection<ProjectRepositoryItem> customTransformers,
		Collection<ProjectRepositoryItem> templates,
		Collection<ProjectScheduleItem> schedules,
		Collection<ProjectItem> topics,
		Collection<ProjectItem> subscriptions,
		Collection<ProjectItem> publications,
		Collection<ProjectItem> resourceConnections,
		Collection<ProjectResourcePathItem> resourcePaths,
		Collection<ProjectCleanupTaskItem> cleanupTasks,
		Collection<ProjectItem> connections,
		Collection<ProjectItem> userAccounts,
		Collection<ProjectTokenItem> userTokens,
		Collection<ProjectItem> userRoles,
		Collection<ProjectItem> apps,
		Collection<ProjectItem> appSuites,
		Collection<ProjectItem> packages
	) {
		// Java requires the chained call to come first. The assignments after it touch only fields
		// the shorter constructor leaves alone, so nothing it set is overwritten.
		this(name, description, projects, repositories, workspaces, customFormats, customTransformers, templates,
			schedules, topics, subscriptions, publications, resourceConnections, resourcePaths, cleanupTasks,
			connections, userAccounts, userRoles);
		uid_ = uid;
		hubPublisherUid_ = hubPublisherUid;
		readme_ = readme;
		version_ = version;
		userTokens_ = userTokens;
		apps_ = apps;
		appSuites_ = appSuites;
		packages_ = packages;
	}

	/**
	 * Copies only the name and description, plus the items that have a list here. The string
	 * fields stay null, and tokens, apps, app suites, packages and deployment parameters stay
	 * empty.
	 */
	public MutableProject(IFMEProject project
	) {
		name_ = project.getName();
		description_ = project.getDescription();

	    // Each item is appended in the order getItems() yields it, so every list keeps the source
	    // project's relative order.
	    for (IFMEProjectItem item : project.getItems()){
	    	
	    	// The switch maps each source type to one list and wraps the item in the bean class
	    	// that list holds, so each item lands in at most one list.
	    	switch (item.getType()){
	    	case PROJECT:
	    		this.projects_.add(new ProjectItem(item));
	    		break;
	    	case REPOSITORY:
	    		this.repositories_.add(new ProjectItem(item));
	    		break;
	    	case WORKSPACE:
	    		this.workspaces_.add(new ProjectRepositoryItem(item));
	    		break;
			case CUSTOMFORMAT:
	    		this.customFormats_.add(new ProjectRepositoryItem(item));
				break;
			// The CUSTOMTRANSFORM type feeds the customTransformers_ list.
			case CUSTOMTRANSFORM:
	    		this.customTransformers_.add(new ProjectRepositoryItem(item));
				break;
			case TEMPLATE:
	    		this.templates_.add(new ProjectRepositoryItem(item));
				break;
			case SCHEDULE:
	    		this.schedules_.add(new ProjectScheduleItem(item));
				break;
			case TOPIC:
	    		this.topics_.add(new ProjectItem(item));
				break;
			case SUBSCRIPTION:
	    		this.subscriptions_.add(new ProjectItem(item));
				break;
			case PUBLICATION:
	    		this.publications_.add(new ProjectItem(item));
				break;
			// SHAREDRESOURCE items become resource connections, while SHAREDRESOURCEPATH items go
			// to the separate resourcePaths_ list below.
			case SHAREDRESOURCE:
	    		this.resourceConnections_.add(new ProjectItem(item));
				break;
			case SHAREDRESOURCEPATH:
	    		this.resourcePaths_.add(new ProjectResourcePathItem(item));
				break;
			case CLEANUPTASK:
	    		this.cleanupTasks_.add(new ProjectCleanupTaskItem(item));
				break;
			// NAMEDCONNECTION items populate the connections_ list.
			case NAMEDCONNECTION:
	    		this.connections_.add(new ProjectItem(item));
				break;
			case USERACCOUNT:
	    		this.userAccounts_.add(new ProjectItem(item));
				break;
			case USERROLE:
	    		this.userRoles_.add(new ProjectItem(item));
				break;
			// Item types with no list here are dropped, so they do not appear in this bean or in
			// its marshaled form.
			default:
				break;
	    	}	
	    }
	}

	@Override
	public String getName() {
		return name_;
	}

	public void setName(String name){
		name_ = name;
	}

	@Override
	public String getDescription() {
		return description_;
	}

	public void setDescription(String description){
		description_ = description;
	}

	/**
	 * Getters return the stored list itself, not a copy. A caller that changes it changes this
	 * bean and what later itemExists calls see.
	 */
	@Override
	public Collection<ProjectItem> getProjects() {
		return projects_;
	}

	public void setProjects(Collection<ProjectItem> projects){
		projects_ = projects;
	}

	@Override
	public Collection<ProjectItem> getRepositories() {
		return repositories_;
	}

	public void setRepositories(Collection<ProjectItem> repositories){
		repositories_ = repositories;
	}

	@Override
	public Collection<ProjectRepositoryItem> getWorkspaces() {
		return workspaces_;
	}

	public void setWorkspaces(Collection<ProjectRepositoryItem> workspaces){
		workspaces_ = workspaces;
	}

	@Override
	public Collection<ProjectRepositoryItem> getCustomFormats() {
		return customFormats_;
	}

	public void setCustomFormats(Collection<ProjectRepositoryItem> customFormats){
		customFormats_ = customFormats;
	}

	@Override
	public Collection<ProjectRepositoryItem> getCustomTransformers() {
		return customTransformers_;
	}

	public void setCustomTransformers(Collection<ProjectRepositoryItem> customTransformers){
		customTransformers_ = customTransformers;
	}

	@Override
	public Collection<ProjectRepositoryItem> getTemplates() {
		return templates_;
	}

	public void setTemplates(Collection<ProjectRepositoryItem> templates){
		templates_ = templates;
	}

	@Override
	public Collection<ProjectScheduleItem> getSchedules() {
		return schedules_;
	}

	public void setSchedules(Collection<ProjectScheduleItem> schedules){
		schedules_ = schedules;
	}

	@Override
	public Collection<ProjectItem> getTopics() {
		return topics_;
	}

	public void setTopics(Collection<ProjectItem> topics){
		topics_ = topics;
	}

	@Override
	public Collection<ProjectItem> getSubscriptions() {
		return subscriptions_;
	}

	public void setSubscriptions(Collection<ProjectItem> subscriptions){
		subscriptions_ = subscriptions;
	}

	@Override
	public Collection<ProjectItem> getPublications() {
		return publications_;
	}

	public void setPublications(Collection<ProjectItem> publications){
		publications_ = publications;
	}

	@Override
	public Collection<ProjectItem> getResourceConnections() {
		return resourceConnections_;
	}

	public void setResourceConnections(Collection<ProjectItem> resourceConnections){
		resourceConnections_ = resourceConnections;
	}

	@Override
	public Collection<ProjectResourcePathItem> getResourcePaths() {
		return resourcePaths_;
	}

	public void setResourcePaths(Collection<ProjectResourcePathItem> resourcePaths){
		resourcePaths_ = resourcePaths;
	}

	@Override
	public Collection<ProjectCleanupTaskItem> getCleanupTasks() {
		return cleanupTasks_;
	}

	public void setCleanupTasks(Collection<ProjectCleanupTaskItem> cleanupTasks){
		cleanupTasks_ = cleanupTasks;
	}

	@Override
	public Collection<ProjectItem> getConnections() {
		return connections_;
	}

	public void setConnections(Collection<ProjectItem> connections){
		connections_ = connections;
	}

	/**
	 * The accounts getter and setter read and write userAccounts_.
	 */
	@Override
	public Collection<ProjectItem> getAccounts() {
		return userAccounts_;
	}

	public void setAccounts(Collection<ProjectItem> accounts){
		userAccounts_ = accounts;
	}

	/**
	 * The roles accessors are backed by userRoles_.
	 */
	@Override
	public Collection<ProjectItem> getRoles() {
		return userRoles_;
	}

	public void setRoles(Collection<ProjectItem> roles){
		userRoles_ = roles;
	}

	@Override
	public String getUid() {
		return uid_;
	}

	public void setUid(String uid) {
		uid_ = uid;
	}

	/**
	 * Reads hubPublisherUid_, which only the long constructor or setFmeHubPublisherUid fills.
	 */
	@Override
	public String getFmeHubPublisherUid() {
		return hubPublisherUid_;
	}

	public void setFmeHubPublisherUid(String hubPublisherUid) {
		hubPublisherUid_ = hubPublisherUid;
	}

	@Override
	public String getReadme() {
		return readme_;
	}

	public void setReadme(String readme) {
		readme_ = readme;
	}

	@Override
	public String getVersion() {
		return version_;
	}

	public void setVersion(String version) {
		version_ = version;
	}

	/**
	 * The tokens accessors work on userTokens_, which the item-routing methods never touch.
	 */
	@Override
	public Collection<ProjectTokenItem> getTokens() {
		return userTokens_;
	}

	public void setTokens(Collection<ProjectTokenItem> tokens) {
		userTokens_ = tokens;
	}

	@Override
	public Collection<ProjectItem> getApps() {
		return apps_;
	}

	public void setApps(Collection<ProjectItem> apps) {
		apps_ = apps;
	}

	@Override
	public Collection<ProjectItem> getAppSuites() {
		return appSuites_;
	}

	public void setAppSuites(Collection<ProjectItem> appSuites) {
		appSuites_ = appSuites;
	}

	@Override
	public Collection<ProjectItem> getPackages() {
		return packages_;
	}

	public void setPackages(Collection<ProjectItem> packages) {
		packages_ = packages;
	}

	@Override
	public Collection<ProjectItem> getDeploymentParameters() {
		return deploymentParameters_;
	}

	public void setDeploymentParameters(Collection<ProjectItem> deploymentParameters) {
		deploymentParameters_ = deploymentParameters;
	}

	/**
	 * Returns true when one matching entry was removed. Only the first match is removed, so after
	 * addItem(topics, null, "a") has run twice, removing "a" still leaves itemExists(topics, null,
	 * "a") true. For name-only kinds the scope is ignored.
	 */
	public boolean removeItem(ProjectItemType type, String scope, String itemName) {
		switch(type)
		{
			case projects:
				return removeItem(projects_, itemName);
			case repositories:
				return removeItem(repositories_, itemName);
			case workspaces:
				// With scope "Samples" and name "a.fmw", an entry named "a.fmw" in any other
				// repository stays in the list.
				return removeRepositoryItem(workspaces_, scope, itemName);
			case customformats:
				return removeRepositoryItem(customFormats_, scope, itemName);
			case customtransformers:
				return removeRepositoryItem(customTransformers_, scope, itemName);
			case templates:
				return removeRepositoryItem(templates_, scope, itemName);
			case schedules:
				// A schedule is removed only when both its category equals the scope and its name
				// equals itemName.
				Iterator<ProjectScheduleItem> scheduleIter = schedules_.iterator();
				while (scheduleIter.hasNext()) {
					ProjectScheduleItem schedule = scheduleIter.next();
					if (schedule.getCategory().equals(scope) && schedule.getName().equals(itemName)) {
						scheduleIter.remove();
						return true;
					}
				}
				break;
			case topics:
				return removeItem(topics_, itemName);
			case subscriptions:
				return removeItem(subscriptions_, itemName);
			case publications:
				return removeItem(publications_, itemName);
			case resourceconnections:
				return removeItem(resourceConnections_, itemName);
			case resourcepaths:
				// The lookup ignores one slash at each end of the path. Scope "Data" with itemName
				// "/temp/" therefore finds a stored path "temp" under the resource named "Data".
				ProjectResourcePathItem item = getResourcePathItem(scope, itemName);
				if (item != null) {
					// The result of Collection.remove is returned as is for the entry that the
					// lookup found.
					return resourcePaths_.remove(item);
				}
				break;
			case cleanuptasks:
				Iterator<ProjectCleanupTaskItem> taskIter = cleanupTasks_.iterator();
				while (taskIter.hasNext()) {
					ProjectCleanupTaskItem task = taskIter.next();
					if (task.getCategory().equals(scope) && task.getName().equals(itemName)) {
						taskIter.remove();
						return true;
					}
				}
				break;
			case connections:
				return removeItem(connections_, itemName);
			case accounts:
				return removeItem(userAccounts_, itemName);
			case roles:
				return removeItem(userRoles_, itemName);
		}
		// Reached by ProjectItemType values with no case above, and when the schedule, resource
		// path or cleanup task search finds nothing.
		return false;
	}
	
	/**
	 * Removes the first ProjectItem whose name equals itemName exactly, through the iterator so
	 * the list is not changed under a running loop.
	 */
	private boolean removeItem(Collection<ProjectItem> items, String itemName) {
		Iterator<ProjectItem> iter = items.iterator();
		while (iter.hasNext()) {
			ProjectItem repo = iter.next();
			if (repo.getName().equals(itemName)) {
				iter.remove();
				return true;
			}			
		}
		return false;
	}

	/**
	 * Both the repository name and the item name must match exactly before the first such entry is
	 * removed.
	 */
	private boolean removeRepositoryItem(Collection<ProjectRepositoryItem> items, String scope, String itemName) {
		Iterator<ProjectRepositoryItem> repoItemIter = items.iterator();
		while (repoItemIter.hasNext()) {
			ProjectRepositoryItem repositoryItem = repoItemIter.next();
			if (repositoryItem.getRepositoryName().equals(scope) && repositoryItem.getName().equals(itemName)) {
				repoItemIter.remove();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends without checking for an existing entry, so adding the same arguments twice stores
	 * two entries; itemExists can be called first to avoid that. For name-only kinds the scope is
	 * not stored, and types with no case add nothing.
	 */
	public void addItem(ProjectItemType type, String scope, String itemName) {
		switch(type)
		{
			case projects:
				projects_.add(new ProjectItem(itemName));
				break;
			case repositories:
				repositories_.add(new ProjectItem(itemName));
				break;
			case workspaces:
				workspaces_.add(new ProjectRepositoryItem(scope, itemName));
				break;
			case customformats:
				customFormats_.add(new ProjectRepositoryItem(scope, itemName));
				break;
			case customtransformers:
				customTransformers_.add(new ProjectRepositoryItem(scope, itemName));
				break;
			case templates:
				templates_.add(new ProjectRepositoryItem(scope, itemName));
				break;
			case schedules:
				// The scope becomes the schedule's category side of the key that removeItem and
				// itemExists later compare.
				schedules_.add(new ProjectScheduleItem(scope, itemName));
				break;
			case topics:
				topics_.add(new ProjectItem(itemName));
				break;
			case subscriptions:
				subscriptions_.add(new ProjectItem(itemName));
				break;
			case publications:
				publications_.add(new ProjectItem(itemName));
				break;
			case resourceconnections:
				resourceConnections_.add(new ProjectItem(itemName));
				break;
			case resourcepaths:
				// The path is stored as given, untrimmed. It is later found by getResourcePathItem
				// comparing getName() with the scope and the trimmed getPath() with the trimmed
				// name. Adding "temp/" and then checking "/temp" therefore reports a match.
				resourcePaths_.add(new ProjectResourcePathItem(scope, itemName));
				break;
			case cleanuptasks:
				cleanupTasks_.add(new ProjectCleanupTaskItem(scope, itemName));
				break;
			case connections:
				connections_.add(new ProjectItem(itemName));
				break;
			case accounts:
				userAccounts_.add(new ProjectItem(itemName));
				break;
			case roles:
				userRoles_.add(new ProjectItem(itemName));
				break;
		}
	}

	/**
	 * Uses the same matching rules as removeItem for every kind, so a true result means the same
	 * arguments would remove an entry.
	 */
	public boolean itemExists(ProjectItemType type, String scope, String itemName) {
		switch(type)
		{
			case projects:
				return itemExists(projects_, itemName);
			case repositories:
				return itemExists(repositories_, itemName);
			case workspaces:
				return repoItemExists(workspaces_, scope, itemName);
			case customformats:
				return repoItemExists(customFormats_, scope, itemName);
			case customtransformers:		
				return repoItemExists(customTransformers_, scope, itemName);
			case templates:
				return repoItemExists(templates_, scope, itemName);
			// Unlike the helpers, schedules and cleanup tasks are searched inline because their
			// key uses getCategory() rather than getRepositoryName().
			case schedules:
				for (ProjectScheduleItem schedule : schedules_) {
					if (schedule.getCategory().equals(scope) && schedule.getName().equals(itemName)) {
						return true;
					}
				}
				break;
			case topics:
				return itemExists(topics_, itemName);
			case subscriptions:
				return itemExists(subscriptions_, itemName);
			case publications:
				return itemExists(publications_, itemName);
			case resourceconnections:
				return itemExists(resourceConnections_, itemName);
			case resourcepaths:
				ProjectResourcePathItem item = getResourcePathItem(scope, itemName);
				if (item != null) {
					return true;
				}
				break;
			case cleanuptasks:
				for (ProjectCleanupTaskItem task : cleanupTasks_) {
					if (task.getCategory().equals(scope) && task.getName().equals(itemName)) {
						return true;
					}
				}
				break;
			case connections:
				return itemExists(connections_, itemName);
			case accounts:
				return itemExists(userAccounts_, itemName);
			case roles:
				return itemExists(userRoles_, itemName);
		}
		return false;
	}

	/**
	 * Returns true on the first entry whose repository name equals the scope and whose name equals
	 * itemName; an empty list gives false.
	 */
	private boolean repoItemExists(Collection<ProjectRepositoryItem> items, String scope, String itemName) {
		for (ProjectRepositoryItem repositoryItem : items) {
			if (repositoryItem.getRepositoryName().equals(scope) && repositoryItem.getName().equals(itemName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses exact, case-sensitive name equality, matching removeItem, so "Topic" and "topic" are
	 * different entries.
	 */
	private boolean itemExists(Collection<ProjectItem> items, String itemName) {
		for (ProjectItem item : items) {
			if (item.getName().equals(itemName)) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Strips at most one slash from each end. "/a/b/" becomes "a/b", "//a//" becomes "/a/", and
	 * "/" becomes the empty string, because the endsWith check then sees an empty string.
	 */
	private String trimLeadingTrailingSlash(String sharedResPath) {
		String trimmedName = sharedResPath;
		if (trimmedName.startsWith("/")) {
			trimmedName = trimmedName.substring(1);
		}
		if (trimmedName.endsWith("/")) {
			trimmedName = trimmedName.substring(0, trimmedName.length()-1);
		}
		return trimmedName;
	}

	/**
	 * Trims both the query and each stored path before comparing, so "a/b", "/a/b" and "a/b/" all
	 * find the same entry. It returns the first match or null, and removeItem and itemExists both
	 * rely on it for resource paths.
	 */
	private ProjectResourcePathItem getResourcePathItem(String scope, String itemName) {
		String itemNameTrimmed = trimLeadingTrailingSlash(itemName);
		for (ProjectResourcePathItem resourcePath : resourcePaths_) {
			String resourcePathTrimmed = trimLeadingTrailingSlash(resourcePath.getPath());
			if (resourcePath.getName().equals(scope) && resourcePathTrimmed.equals(itemNameTrimmed)) {
				return resourcePath;
			}
		}
		return null;
	}
}
