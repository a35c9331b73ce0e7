/*
 * Groups a project's dependencies by kind into separate lists of dependency beans, creating each
 * list only when the first dependency of that kind appears. App dependencies can carry
 * dependencies of their own, which the constructor turns into a nested ProjectDependencies by
 * calling itself, so the result forms a tree as deep as the server data. Kinds with no case are
 * dropped, and the getters return null for any kind that had no entries.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectDependencyItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "projectDependencies")
public class ProjectDependencies
{
    /**
     * Each list stays null until its first dependency arrives, so a list is either null or
     * non-empty.
     */
    private Collection<WorkspaceDependency> workspaces_ = null;    
    private Collection<TopicDependency> topics_ = null;
    private Collection<ResourcePathDependency> resourcePaths_ = null;
    private Collection<UserAccountDependency> userAccounts_ = null;
    private Collection<UserTokenDependency> userTokens_ = null;
    private Collection<ServerAppDependency> apps_ = null;
    
    /**
     * dependencies must be non-null; a null list throws NullPointerException at the loop.
     */
    public ProjectDependencies(List<IFMEProjectDependencyItem> dependencies) {
        for (IFMEProjectDependencyItem dependency : dependencies) {
            // Workspace, resource path and token dependencies pass both the scope and the item
            // name. Topic, account and app dependencies pass only the item name.
            switch (dependency.getType()) {
            case WORKSPACE:
                if (workspaces_ == null)
                    workspaces_ = new ArrayList<>();
                workspaces_.add(new WorkspaceDependency(dependency.getScope(), dependency.getItemName()));
                break;
            case TOPIC:
                if (topics_ == null)
                    topics_ = new ArrayList<>();
                topics_.add(new TopicDependency(dependency.getItemName()));
                break;
            case SHAREDRESOURCEPATH:
                if (resourcePaths_ == null)
                    resourcePaths_ = new ArrayList<>();
                resourcePaths_.add(new ResourcePathDependency(dependency.getScope(), dependency.getItemName()));
                break;
            case USERACCOUNT:
                if (userAccounts_ == null)
                    userAccounts_ = new ArrayList<>();
                userAccounts_.add(new UserAccountDependency(dependency.getItemName()));
                break;
            case USERTOKEN:
                if (userTokens_ == null)
                    userTokens_ = new ArrayList<>();
                userTokens_.add(new UserTokenDependency(dependency.getScope(), dependency.getItemName()));
                break;
            case APP:
                if (apps_ == null)
                    apps_ = new ArrayList<>();
                // A null or empty sub-list gives null, so an app with no further dependencies
                // carries no nested object rather than one whose lists are all null. For example,
                // an app whose sub-list holds one TOPIC gets a nested ProjectDependencies with
                // only topics_ set. The recursion ends where the server data stops nesting.
                ProjectDependencies serverAppDependencies = (dependency.getDependencies() != null ? (dependency.getDependencies().isEmpty() ? null : new ProjectDependencies(dependency.getDependencies())) : null);
                apps_.add(new ServerAppDependency(dependency.getItemName(), serverAppDependencies));
            	break;
            default:
                break;
            }
        }
    }
    
    @ApiModelProperty("Resource path dependencies")
    public Collection<ResourcePathDependency> getResourcePaths() {
        return resourcePaths_;
    }
    
    @ApiModelProperty("Topic dependencies")
    public Collection<TopicDependency> getTopics() {
        return topics_;
    }

    @ApiModelProperty("Workspace dependencies")
    public Collection<WorkspaceDependency> getWorkspaces() {
        return workspaces_;
    }
    
    @ApiModelProperty("User account dependencies")
    public Collection<UserAccountDependency> getAccounts() {
        return userAccounts_;
    }
    
    @ApiModelProperty("User token dependencies")
    public Collection<UserTokenDependency> getTokens() {
        return userTokens_;
    }
    
    @ApiModelProperty("Server app dependencies")
    public Collection<ServerAppDependency> getApps() {
        return apps_;
    }
}
