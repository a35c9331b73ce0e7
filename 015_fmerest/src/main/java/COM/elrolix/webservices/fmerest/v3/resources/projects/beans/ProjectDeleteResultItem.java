/*
 * Pairs one project item with a plural string token naming its group, along with the item
 * converted to its matching bean. The constructor does all the work by switching once on the
 * item's type, and the two getters only return what it stored. The choice of wrapper class for
 * each type is the same as in Project's constructor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "projectDeleteResultItem")
public class ProjectDeleteResultItem {

  /**
   * Each token equals the property name of the matching Project getter. For example, USERACCOUNT
   * gives "accounts" as getAccounts does, and SHAREDRESOURCE gives "resourceConnections".
   */
  private static interface TypeToken {
    public static final String PROJECTS = "projects";
    public static final String REPOSITORIES = "repositories";
    public static final String WORKSPACES = "workspaces";
    public static final String CUSTOM_FORMATS = "customFormats";
    public static final String CUSTOM_TRANSFORMERS = "customTransformers";
    public static final String TEMPLATES = "templates";
    public static final String SCHEDULES = "schedules";
    public static final String TOPICS = "topics";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String PUBLICATIONS = "publications";
    public static final String RESOURCE_CONNECTIONS = "resourceConnections";
    public static final String RESOURCE_PATHS = "resourcePaths";
    public static final String CLEANUP_TASKS = "cleanupTasks";
    public static final String CONNECTIONS = "connections";
    public static final String ACCOUNTS = "accounts";
    public static final String ROLES = "roles";
  }

  private String type_ = null;
  private IProjectItem item_ = null;


  /**
   * Each case sets type_ and item_ together, so they are either both null or both set. An item
   * type with no case leaves both null, and a null getType() throws NullPointerException. Example:
   * a CLEANUPTASK item gives type "cleanupTasks" and a ProjectCleanupTaskItem.
   */
  public ProjectDeleteResultItem(IFMEProjectItem item) {
    switch (item.getType()) {
    case PROJECT:
      type_ = TypeToken.PROJECTS;
      item_ = new ProjectItem(item);
      break;
    case REPOSITORY:
      type_ = TypeToken.REPOSITORIES;
      item_ = new ProjectItem(item);
      break;
    case WORKSPACE:
      type_ = TypeToken.WORKSPACES;
      item_ = new ProjectRepositoryItem(item);
      break;
    case CUSTOMFORMAT:
      type_ = TypeToken.CUSTOM_FORMATS;
      item_ = new ProjectRepositoryItem(item);
      break;
    case CUSTOMTRANSFORM:
      type_ = TypeToken.CUSTOM_TRANSFORMERS;
      item_ = new ProjectRepositoryItem(item);
      break;
    case TEMPLATE:
      type_ = TypeToken.TEMPLATES;
      item_ = new ProjectRepositoryItem(item);
      break;
    case SCHEDULE:
      type_ = TypeToken.SCHEDULES;
      item_ = new ProjectScheduleItem(item);
      break;
    case TOPIC:
      type_ = TypeToken.TOPICS;
      item_ = new ProjectItem(item);
      break;
    case SUBSCRIPTION:
      type_ = TypeToken.SUBSCRIPTIONS;
      item_ = new ProjectItem(item);
      break;
    case PUBLICATION:
      type_ = TypeToken.PUBLICATIONS;
      item_ = new ProjectItem(item);
      break;
    case SHAREDRESOURCE:
      type_ = TypeToken.RESOURCE_CONNECTIONS;
      item_ = new ProjectItem(item);
      break;
    case SHAREDRESOURCEPATH:
      type_ = TypeToken.RESOURCE_PATHS;
      item_ = new ProjectResourcePathItem(item);
      break;
    case CLEANUPTASK:
      type_ = TypeToken.CLEANUP_TASKS;
      item_ = new ProjectCleanupTaskItem(item);
      break;
    case NAMEDCONNECTION:
      type_ = TypeToken.CONNECTIONS;
      item_ = new ProjectItem(item);
      break;
    case USERACCOUNT:
      type_ = TypeToken.ACCOUNTS;
      item_ = new ProjectItem(item);
      break;
    case USERROLE:
      type_ = TypeToken.ROLES;
      item_ = new ProjectItem(item);
      break;
    }
  }


  @ApiModelProperty(value = "Project item type.", required = true)
  public String getType() {
    return this.type_;
  }


  /**
   * Declared as IProjectItem, so its concrete class varies with the token returned by getType().
   */
  @ApiModelProperty(value = "Project item.", required = true)
  public IProjectItem getItem() {
    return this.item_;
  }

}
