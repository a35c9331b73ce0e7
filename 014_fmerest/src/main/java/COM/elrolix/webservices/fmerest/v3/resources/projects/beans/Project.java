/*
 * Builds a snapshot of a server project for the REST layer. The constructor copies the project's
 * scalar properties once, then sorts the project's items into one list per recognised item type,
 * wrapping each item in the bean that fits its type. The getters hand back those lists exactly as
 * built, so a type with no items in the project yields null rather than an empty collection. The
 * last save date is kept as a Date and turned into text only when it is read.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@Marshal(name = "project")
public class Project implements IProject
{
    private String                           name_;
    private String                           uid_;
    private String                           hub_publisher_uid_;
    private String                           description_;
    private String                           readme_;
    private String                           version_;
    /**
     * Held as a Date; getLastSaveDate formats it through FMEServerUtils on each call instead of
     * storing the text.
     */
    private Date                             lastSaveDate_;
    private String                           userName_;
    private String                           owner_;
    private boolean                          sharable_;
    private boolean                          hasIcon_;
    /**
     * Every item list from here down starts as null and is created by the constructor only when
     * the first item of its type appears. A list is therefore either null or holds at least one
     * item, and any code that reads these lists must handle null.
     */
    private Collection<ProjectItem>          projects_               = null;
    private Collection<ProjectItem>          repositories_           = null;
    private Collection<ProjectRepositoryItem> workspaces_             = null;
    private Collection<ProjectRepositoryItem> customFormats_          = null;
    private Collection<ProjectRepositoryItem> customTransformers_     = null;
    private Collection<ProjectRepositoryItem> templates_              = null;
    private Collection<ProjectScheduleItem>  schedules_              = null;
    private Collection<ProjectItem>          topics_                 = null;
    private Collection<ProjectItem>          subscriptions_          = null;
    private Collection<ProjectItem>          publications_           = null;
    private Collection<ProjectItem>          resourceConnections_    = null;
    private Collection<ProjectResourcePathItem> resourcePaths_           = null;
    private Collection<ProjectCleanupTaskItem>  cleanupTasks_            = null;
    private Collection<ProjectItem>          connections_            = null;
    private Collection<ProjectItem>          userAccounts_           = null;
    private Collection<ProjectTokenItem>          userTokens_           = null;
    private Collection<ProjectItem>          userRoles_              = null;
    private Collection<ProjectAutomationItem> automations_              = null;
    private Collection<ProjectItem>		     apps_					 = null;
    private Collection<ProjectItem>          appSuites_				 = null;

    /**
     * Takes all its state from the given server project, and a null project throws
     * NullPointerException on the first getter call. Values are copied once, so later changes to
     * the server project are not seen by this bean.
     */
    public Project(IFMEProject project) {
        name_ = project.getName();
        uid_ = project.getUid();
        hub_publisher_uid_ = project.getFmeHubPublisherUid();
        description_ = project.getDescription();
        readme_ = project.getReadme();
        version_ = project.getVersion();
        lastSaveDate_ = project.getLastSaveDate();
        userName_ = project.getUserName();
        owner_ = project.getOwner();
        sharable_ = project.isShareable();
        hasIcon_ = project.hasIcon();
        // getItems must return a non-null iterable. Within each list, items keep the order the
        // iteration yields them in. For example, the items WORKSPACE a, TOPIC t, WORKSPACE b give
        // workspaces_ holding a then b and topics_ holding t, and leave every other list null.
        for (IFMEProjectItem item : project.getItems()) {
            // The case picks both the target list and the wrapper. Workspaces, custom formats,
            // custom transformers and templates use ProjectRepositoryItem; schedules, resource
            // paths, cleanup tasks, tokens and automations each have their own bean; the rest keep
            // only the item name in a ProjectItem. A null type throws NullPointerException,
            // because switching on a null enum does.
            switch (item.getType()) {
            case PROJECT:
                if (projects_ == null)
                    projects_ = new ArrayList<>();
                projects_.add(new ProjectItem(item));
                break;
            case REPOSITORY:
                if (repositories_ == null)
                    repositories_ = new ArrayList<>();
                repositories_.add(new ProjectItem(item));
                break;
            case WORKSPACE:
                if (workspaces_ == null)
                    workspaces_ = new ArrayList<>();
                workspaces_.add(new ProjectRepositoryItem(item));
                break;
            case CUSTOMFORMAT:
                if (customFormats_ == null)
                    customFormats_ = new ArrayList<>();
                customFormats_.add(new ProjectRepositoryItem(item));
                break;
            case CUSTOMTRANSFORM:
                if (customTransformers_ == null)
                    customTransformers_ = new ArrayList<>();
                customTransformers_.add(new ProjectRepositoryItem(item));
                break;
            case TEMPLATE:
                if (templates_ == null)
                    templates_ = new ArrayList<>();
                templates_.add(new ProjectRepositoryItem(item));
                break;
            case SCHEDULE:
                if (schedules_ == null)
                    schedules_ = new ArrayList<>();
                schedules_.add(new ProjectScheduleItem(item));
                break;
            case TOPIC:
                if (topics_ == null)
                    topics_ = new ArrayList<>();
                topics_.add(new ProjectItem(item));
                break;
            case SUBSCRIPTION:
                if (subscriptions_ == null)
                    subscriptions_ = new ArrayList<>();
                subscriptions_.add(new ProjectItem(item));
                break;
            case PUBLICATION:
                if (publications_ == null)
                    publications_ = new ArrayList<>();
                publications_.add(new ProjectItem(item));
                break;
            // Shared resource items land in the list that getResourceConnections returns.
            case SHAREDRESOURCE:
                if (resourceConnections_ == null)
                    resourceConnections_ = new ArrayList<>();
                resourceConnections_.add(new ProjectItem(item));
                break;
            case SHAREDRESOURCEPATH:
                if (resourcePaths_ == null)
                    resourcePaths_ = new ArrayList<>();
                resourcePaths_.add(new ProjectResourcePathItem(item));
                break;
            case CLEANUPTASK:
                if (cleanupTasks_ == null)
                    cleanupTasks_ = new ArrayList<>();
                // The cleanup task bean takes the item's scope as its category and the item name
                // as its task name.
                cleanupTasks_.add(new ProjectCleanupTaskItem(item));
                break;
            // Named connection items land in the list that getConnections returns.
            case NAMEDCONNECTION:
                if (connections_ == null)
                    connections_ = new ArrayList<>();
                connections_.add(new ProjectItem(item));
                break;
            case USERACCOUNT:
                if (userAccounts_ == null)
                    userAccounts_ = new ArrayList<>();
                userAccounts_.add(new ProjectItem(item));
                break;
            case USERTOKEN:
                if (userTokens_ == null)
                    userTokens_ = new ArrayList<>();
                userTokens_.add(new ProjectTokenItem(item));
                break;
            case USERROLE:
                if (userRoles_ == null)
                    userRoles_ = new ArrayList<>();
                userRoles_.add(new ProjectItem(item));
                break;
            case AUTOMATION:
                if (automations_ == null)
                    automations_ = new ArrayList<>();
                // The automation bean takes its name from the item's scope and its UUID from the
                // item name.
                automations_.add(new ProjectAutomationItem(item));
                break;
            case APP:
                if (apps_ == null) {
                	apps_ = new ArrayList<>();
				}
                apps_.add(new ProjectItem(item));
                break;
            case APPSUITE:
            	if (appSuites_ == null) {
            		appSuites_ = new ArrayList<>();
            	}
            	appSuites_.add(new ProjectItem(item));
            	break;
            // Item types with no case here are dropped and appear in none of the lists.
            default:
                break;
            }
        }
    }
    
    @Override
    public String getName() {
        return name_;
    }
    
    @Override
    public String getUid() {
        return uid_;
    }

    @Override
    public String getFmeHubPublisherUid() {
        return hub_publisher_uid_;
    }
    
    @Override
    public String getDescription() {
        return description_;
    }
    
    @Override
    public String getReadme() {
        return readme_;
    }
    
    @Override
    public String getVersion() {
        return version_;
    }

    @ApiModelProperty(value = "Date/time when the project was last saved.", required = true)
    public String getLastSaveDate() {
        // The stored Date itself is never handed out; only the formatted text leaves this bean.
        return FMEServerUtils.formatDateOutput(lastSaveDate_);
    }

    @ApiModelProperty(value = "User that last saved the project.", required = true)
    public String getUserName() {
        return userName_;
    }

    @ApiModelProperty(value = "Owner of the project", required = true)
    public String getOwner() {
        return owner_;
    }

    @ApiModelProperty(value = "Whether the project is sharable or not", required = true)
    public boolean getSharable() {
        return sharable_;
    }
    
    @ApiModelProperty(value = "Whether the project has an icon or not", required = true)
    public boolean getHasIcon() {
        return hasIcon_;
    }

    @Override
    public Collection<ProjectItem> getProjects() {
        // Like every list getter in this class, returns the internal list itself, or null when the
        // project held no item of this type.
        return projects_;
    }

    @Override
    public Collection<ProjectItem> getRepositories() {
        return repositories_;
    }

    @Override
    public Collection<ProjectRepositoryItem> getWorkspaces() {
        return workspaces_;
    }

    @Override
    public Collection<ProjectRepositoryItem> getCustomFormats() {
        return customFormats_;
    }

    @Override
    public Collection<ProjectRepositoryItem> getCustomTransformers() {
        return customTransformers_;
    }

    @Override
    public Collection<ProjectRepositoryItem> getTemplates() {
        return templates_;
    }

    @Override
    public Collection<ProjectScheduleItem> getSchedules() {
        return schedules_;
    }

    @Override
    public Collection<ProjectItem> getTopics() {
        return topics_;
    }

    @Override
    public Collection<ProjectItem> getSubscriptions() {
        return subscriptions_;
    }

    @Override
    public Collection<ProjectItem> getPublications() {
        return publications_;
    }

    @Override
    public Collection<ProjectItem> getResourceConnections() {
        return resourceConnections_;
    }

    @Override
    public Collection<ProjectResourcePathItem> getResourcePaths() {
        return resourcePaths_;
    }
    
    @Override
    public Collection<ProjectCleanupTaskItem> getCleanupTasks() {
        return cleanupTasks_;
    }

    @Override
    public Collection<ProjectItem> getConnections() {
        return connections_;
    }

    /**
     * Backed by the USERACCOUNT list, just as getTokens and getRoles are backed by the USERTOKEN
     * and USERROLE lists.
     */
    @Override
    public Collection<ProjectItem> getAccounts() {
        return userAccounts_;
    }

    @Override
    public Collection<ProjectTokenItem> getTokens() {
        return userTokens_;
    }

    @Override
    public Collection<ProjectItem> getRoles() {
        return userRoles_;
    }

    /**
     * Marked to be wrapped with a "property" child per element in the CollectionWrapped dialect.
     * Returns null when the project has no automations.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty("Automations in the project.")
    public Collection<ProjectAutomationItem> getAutomations() {
        return automations_;
    }

    @Override
    public Collection<ProjectItem> getApps() {
    	return apps_;
	}
    
    @Override
    public Collection<ProjectItem> getAppSuites() {
    	return appSuites_;
    }

    /**
     * The server lists no package items in a project, so there are none.
     */
    @Override
    public Collection<ProjectItem> getPackages() {
        return null;
    }

    /**
     * The server lists no deployment parameter items in a project, so there are none.
     */
    @Override
    public Collection<ProjectItem> getDeploymentParameters() {
        return null;
    }
        
}
