/*
 * Turns a server status message into a bean holding the message text. When the message refers to a
 * project item, the bean also holds that item's type token and the item converted to its bean. The
 * constructor copies the text first, then applies the same type switch as ProjectDeleteResultItem.
 * The getters only return the stored values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatusMessage;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "projectStatusMessage")
public class ProjectStatusMessage {

  /**
   * Same token values as ProjectDeleteResultItem's TypeToken, so both beans report a given item
   * type under the same string.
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

  private String message_ = null;
  private String type_ = null;
  private IProjectItem item_ = null;


  /**
   * The message text is always copied, but type_ and item_ are filled only when getItem() is
   * non-null. An item type with no case also leaves both null, while a null getType() throws
   * NullPointerException.
   */
  public ProjectStatusMessage(IFMEProjectStatusMessage statusMessage) {
    message_ = statusMessage.getMessage();
    final IFMEProjectItem item = statusMessage.getItem();
    // This guard keeps messages without an item from throwing on item.getType().
    if (item != null) {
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
      // Example: a SCHEDULE item gives type "schedules" and a ProjectScheduleItem.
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
  }


  @ApiModelProperty(value = "Message describing the status.", required = true)
  public String getMessage() {
    return message_;
  }


  /**
   * Null when the message carried no item or the item's type had no case.
   */
  @ApiModelProperty(value = "Project item type.", required = true)
  public String getType() {
    return type_;
  }


  /**
   * Null in the same cases as getType(). Otherwise it is one of the wrapper beans, chosen by the
   * item's type.
   */
  @ApiModelProperty(value = "Project item.", required = true)
  public IProjectItem getItem() {
    return item_;
  }

}
