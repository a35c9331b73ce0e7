/*
 * Describes the read-only shape of a project as exposed over REST. It starts with scalar metadata
 * such as name, UID, description, readme and version, followed by one collection per kind of
 * project content. Each collection getter carries the same wrapping annotation, so every list is
 * marshaled under a wrapper whose entries are named property. Swagger annotations document every
 * getter for the API model. Implementations decide how values are filled; the interface imposes no
 * call order or shared state.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

public interface IProject {
    /**
     * Only the name is marked required in the model; the other scalar getters are documented as
     * optional, so implementations may leave them empty.
     */
    @ApiModelProperty(value = "Name of the project.", required = true)
    String getName();

    /**
     * Unique identifier for backed projects
     */
    @ApiModelProperty(value = "Project UID used for publishing to FME Hub.")
    String getUid();

    /**
     * Kept separate from getUid: this identifies the publisher, not the project, when publishing.
     */
    @ApiModelProperty(value = "FME Hub Publisher UID used for publishing to FME Hub.")
    String getFmeHubPublisherUid();

    /**
     * User description for backed projects
     */
    @ApiModelProperty(value = "Description of the project.")
    String getDescription();

    /**
     * User readme documentation for backed projects
     */
    @ApiModelProperty(value = "Readme of the project. The readme should be in markdown format.")
    String getReadme();

    /**
     * User version for backed projects
     */
    @ApiModelProperty(value = "Version of the project.")
    String getVersion();

    /**
     * Element types vary by kind. Most entries are plain ProjectItem, repository-held content such
     * as workspaces uses ProjectRepositoryItem, and schedules, resource paths, cleanup tasks and
     * tokens each have their own type.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Projects in the project.")
    Collection<ProjectItem> getProjects();

    /**
     * The CollectionWrapped dialect with child property is repeated on every collection getter, so
     * a new collection added here should carry the same annotation to match the others.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Repositories in the project.")
    Collection<ProjectItem> getRepositories();

    /**
     * Workspaces, custom formats, custom transformers and templates share ProjectRepositoryItem,
     * which sets them apart from the repositories themselves, listed above as ProjectItem.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Workspaces in the project.")
    Collection<ProjectRepositoryItem> getWorkspaces();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Custom formats in the project.")
    Collection<ProjectRepositoryItem> getCustomFormats();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Custom transformers in the project.")
    Collection<ProjectRepositoryItem> getCustomTransformers();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Templates in the project.")
    Collection<ProjectRepositoryItem> getTemplates();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Scheduled tasks in the project.")
    Collection<ProjectScheduleItem> getSchedules();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Topics in the project.")
    Collection<ProjectItem> getTopics();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Subscriptions in the project.")
    Collection<ProjectItem> getSubscriptions();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Publications in the project.")
    Collection<ProjectItem> getPublications();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Resource connections in the project.")
    Collection<ProjectItem> getResourceConnections();

    /**
     * Like schedules, resource paths and cleanup tasks have distinct item types, unlike the
     * resource connections listed just above.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Resource connection paths in the project.")
    Collection<ProjectResourcePathItem> getResourcePaths();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Cleanup tasks in the project.")
    Collection<ProjectCleanupTaskItem> getCleanupTasks();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Connections in the project.")
    Collection<ProjectItem> getConnections();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User accounts in the project.")
    Collection<ProjectItem> getAccounts();

    /**
     * Tokens are the only user-related collection with a dedicated element type; accounts and
     * roles use plain ProjectItem.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User tokens in the project.")
    Collection<ProjectTokenItem> getTokens();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User roles in the project.")
    Collection<ProjectItem> getRoles();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Apps in the project.")
    Collection<ProjectItem> getApps();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "App suites in the project.")
    Collection<ProjectItem> getAppSuites();

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Packages in the project.")
    Collection<ProjectItem> getPackages();

    /**
     * Deployment parameters appear here as ProjectItem, not as the DeploymentParameterDependency
     * bean.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Deployment parameters in the project.")
    Collection<ProjectItem> getDeploymentParameters();
}
