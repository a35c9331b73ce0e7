/*
 * Defines the read contract of a project: a required name, an optional description, and one
 * optional collection per kind of project item. The element type of each collection follows the
 * fields that identify that kind: repository-backed kinds use ProjectRepositoryItem, schedules,
 * resource paths and cleanup tasks have their own item types, and the rest use the plain
 * ProjectItem.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Interface for a project.
 */
public interface IProject {
	/**
	 * Name is the only property the API model marks as required; every other getter may yield
	 * nothing.
	 */
	@ApiModelProperty(value = "Name of the project.", required = true )
	String getName();
	@ApiModelProperty(value = "Description of the project.", required = false )
	String getDescription();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Projects in the project.", required = false )
	Collection<ProjectItem> getProjects();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Repositories in the project.", required = false )
	Collection<ProjectItem> getRepositories();
	/**
	 * Workspaces, custom formats, custom transformers and templates share ProjectRepositoryItem;
	 * they are the four kinds for which the item-types endpoint reports repositoryName and name
	 * keys.
	 */
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Workspaces in the project.", required = false )
	Collection<ProjectRepositoryItem> getWorkspaces();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Custom formats in the project.", required = false )
	Collection<ProjectRepositoryItem> getCustomFormats();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Custom transformers in the project.", required = false )
	Collection<ProjectRepositoryItem> getCustomTransformers();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Templates in the project.", required = false )
	Collection<ProjectRepositoryItem> getTemplates();
	/**
	 * Schedules use their own item type; the item-types endpoint identifies them by category and
	 * name.
	 */
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Scheduled tasks in the project.", required = false )
	Collection<ProjectScheduleItem> getSchedules();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Topics in the project.", required = false )
	Collection<ProjectItem> getTopics();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Subscriptions in the project.", required = false )
	Collection<ProjectItem> getSubscriptions();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Publications in the project.", required = false )
	Collection<ProjectItem> getPublications();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Resource connections in the project.", required = false )
	Collection<ProjectItem> getResourceConnections();
	/**
	 * Resource paths are keyed by name and path, and cleanup tasks below by category and name, per
	 * the item-types endpoint.
	 */
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Resource connection paths in the project.", required = false )
	Collection<ProjectResourcePathItem> getResourcePaths();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Cleanup tasks in the project.", required = false )
	Collection<ProjectCleanupTaskItem> getCleanupTasks();
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Connections in the project.", required = false )
	Collection<ProjectItem> getConnections();
    @Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User accounts in the project.", required = false )
	Collection<ProjectItem> getAccounts();
    @Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User roles in the project.", required = false )
	Collection<ProjectItem> getRoles();
}
