/*
 * Builds a snapshot of a server project from an IFMEProject. The constructor copies the scalar
 * fields once, then wraps each project item and sorts it into one list per item type. The getters
 * hand those values out, and the save date is turned into a string by DateFormatter each time it
 * is read. The item type decides both the list and the wrapper class: workspaces, custom formats,
 * custom transformers and templates become ProjectRepositoryItem; schedules, resource paths and
 * cleanup tasks get their own wrappers; every other type becomes ProjectItem. A list exists only
 * if the project held at least one item of its type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@Marshal(name = "project")
public class Project implements IProject {

  private String name_;
  private String description_;
  private Date lastSaveDate_;
  private String userName_;
  private String owner_;
  private boolean sharable_;
  /**
   * Each list below starts null and is created just before its first item is added. So null means
   * the project had no item of that type, and a list is never left empty.
   */
  private Collection<ProjectItem> projects_ = null;
  private Collection<ProjectItem> repositories_ = null;
  private Collection<ProjectRepositoryItem> workspaces_ = null;
  private Collection<ProjectRepositoryItem> customFormats_ = null;
  private Collection<ProjectRepositoryItem> customTransformers_ = null;
  private Collection<ProjectRepositoryItem> templates_ = null;
  private Collection<ProjectScheduleItem> schedules_ = null;
  private Collection<ProjectItem> topics_ = null;
  private Collection<ProjectItem> subscriptions_ = null;
  private Collection<ProjectItem> publications_ = null;
  private Collection<ProjectItem> resourceConnections_ = null;
  private Collection<ProjectResourcePathItem> resourcePaths_ = null;
  private Collection<ProjectCleanupTaskItem> cleanupTasks_ = null;
  private Collection<ProjectItem> connections_ = null;
  private Collection<ProjectItem> userAccounts_ = null;
  private Collection<ProjectItem> userRoles_ = null;


  /**
   * Reads every scalar property first, then walks getItems() once, so items keep that order within
   * their list. A null project or a null getItems() result throws NullPointerException. So does an
   * item whose getType() is null, because switching on a null enum throws. Types with no case
   * below are skipped silently. Example: items WORKSPACE a, TOPIC t, WORKSPACE b give workspaces_
   * = [a, b] and topics_ = [t], and every other list stays null.
   */
  public Project(IFMEProject project) {
    this.name_ = project.getName();
    this.description_ = project.getDescription();
    this.lastSaveDate_ = project.getLastSaveDate();
    this.userName_ = project.getUserName();
    this.owner_ = project.getOwner();
    this.sharable_ = project.isShareable();
    for (final IFMEProjectItem item : project.getItems()) {
      switch (item.getType()) {
      case PROJECT:
        if (projects_ == null) {
          projects_ = new ArrayList<ProjectItem>();
        }
        projects_.add(new ProjectItem(item));
        break;
      case REPOSITORY:
        if (repositories_ == null) {
          repositories_ = new ArrayList<ProjectItem>();
        }
        repositories_.add(new ProjectItem(item));
        break;
      // This and the next three types use ProjectRepositoryItem rather than ProjectItem.
      case WORKSPACE:
        if (workspaces_ == null) {
          workspaces_ = new ArrayList<ProjectRepositoryItem>();
        }
        workspaces_.add(new ProjectRepositoryItem(item));
        break;
      case CUSTOMFORMAT:
        if (customFormats_ == null) {
          customFormats_ = new ArrayList<ProjectRepositoryItem>();
        }
        customFormats_.add(new ProjectRepositoryItem(item));
        break;
      case CUSTOMTRANSFORM:
        if (customTransformers_ == null) {
          customTransformers_ = new ArrayList<ProjectRepositoryItem>();
        }
        customTransformers_.add(new ProjectRepositoryItem(item));
        break;
      case TEMPLATE:
        if (templates_ == null) {
          templates_ = new ArrayList<ProjectRepositoryItem>();
        }
        templates_.add(new ProjectRepositoryItem(item));
        break;
      // Schedules alone are wrapped as ProjectScheduleItem.
      case SCHEDULE:
        if (schedules_ == null) {
          schedules_ = new ArrayList<ProjectScheduleItem>();
        }
        schedules_.add(new ProjectScheduleItem(item));
        break;
      case TOPIC:
        if (topics_ == null) {
          topics_ = new ArrayList<ProjectItem>();
        }
        topics_.add(new ProjectItem(item));
        break;
      case SUBSCRIPTION:
        if (subscriptions_ == null) {
          subscriptions_ = new ArrayList<ProjectItem>();
        }
        subscriptions_.add(new ProjectItem(item));
        break;
      case PUBLICATION:
        if (publications_ == null) {
          publications_ = new ArrayList<ProjectItem>();
        }
        publications_.add(new ProjectItem(item));
        break;
      // SHAREDRESOURCE items fill resourceConnections_, while SHAREDRESOURCEPATH items below go to
      // resourcePaths_ with their own wrapper.
      case SHAREDRESOURCE:
        if (resourceConnections_ == null) {
          resourceConnections_ = new ArrayList<ProjectItem>();
        }
        resourceConnections_.add(new ProjectItem(item));
        break;
      case SHAREDRESOURCEPATH:
        if (resourcePaths_ == null) {
          resourcePaths_ = new ArrayList<ProjectResourcePathItem>();
        }
        resourcePaths_.add(new ProjectResourcePathItem(item));
        break;
      case CLEANUPTASK:
        if (cleanupTasks_ == null) {
          cleanupTasks_ = new ArrayList<ProjectCleanupTaskItem>();
        }
        cleanupTasks_.add(new ProjectCleanupTaskItem(item));
        break;
      // NAMEDCONNECTION items are the ones served by getConnections().
      case NAMEDCONNECTION:
        if (connections_ == null) {
          connections_ = new ArrayList<ProjectItem>();
        }
        connections_.add(new ProjectItem(item));
        break;
      // USERACCOUNT and USERROLE items are served by getAccounts() and getRoles().
      case USERACCOUNT:
        if (userAccounts_ == null) {
          userAccounts_ = new ArrayList<ProjectItem>();
        }
        userAccounts_.add(new ProjectItem(item));
        break;
      case USERROLE:
        if (userRoles_ == null) {
          userRoles_ = new ArrayList<ProjectItem>();
        }
        userRoles_.add(new ProjectItem(item));
        break;
      }
    }

  }


  @Override
  public String getName() {
    return this.name_;
  }


  @Override
  public String getDescription() {
    return this.description_;
  }


  /**
   * Formats the stored Date on every call. The raw Date is never exposed, so the output carries
   * only DateFormatter's string form.
   */
  @ApiModelProperty(value = "Date/time when the project was last saved.", required = true)
  public String getLastSaveDate() {
    return DateFormatter.formatDateOutput(this.lastSaveDate_);
  }


  @ApiModelProperty(value = "User that last saved the project.", required = true)
  public String getUserName() {
    return this.userName_;
  }


  @ApiModelProperty(value = "Owner of the project", required = true)
  public String getOwner() {
    return this.owner_;
  }


  @ApiModelProperty(value = "Whether the project is sharable or not", required = true)
  public boolean getSharable() {
    return this.sharable_;
  }


  /**
   * Returns the list itself, not a copy, or null when the project had no PROJECT items. The other
   * collection getters below follow the same rule for their own type.
   */
  @Override
  public Collection<ProjectItem> getProjects() {
    return this.projects_;
  }


  @Override
  public Collection<ProjectItem> getRepositories() {
    return this.repositories_;
  }


  @Override
  public Collection<ProjectRepositoryItem> getWorkspaces() {
    return this.workspaces_;
  }


  @Override
  public Collection<ProjectRepositoryItem> getCustomFormats() {
    return this.customFormats_;
  }


  @Override
  public Collection<ProjectRepositoryItem> getCustomTransformers() {
    return this.customTransformers_;
  }


  @Override
  public Collection<ProjectRepositoryItem> getTemplates() {
    return this.templates_;
  }


  @Override
  public Collection<ProjectScheduleItem> getSchedules() {
    return this.schedules_;
  }


  @Override
  public Collection<ProjectItem> getTopics() {
    return this.topics_;
  }


  @Override
  public Collection<ProjectItem> getSubscriptions() {
    return this.subscriptions_;
  }


  @Override
  public Collection<ProjectItem> getPublications() {
    return this.publications_;
  }


  @Override
  public Collection<ProjectItem> getResourceConnections() {
    return this.resourceConnections_;
  }


  @Override
  public Collection<ProjectResourcePathItem> getResourcePaths() {
    return this.resourcePaths_;
  }


  @Override
  public Collection<ProjectCleanupTaskItem> getCleanupTasks() {
    return this.cleanupTasks_;
  }


  @Override
  public Collection<ProjectItem> getConnections() {
    return this.connections_;
  }


  /**
   * Backed by userAccounts_, which holds the USERACCOUNT items.
   */
  @Override
  public Collection<ProjectItem> getAccounts() {
    return this.userAccounts_;
  }


  /**
   * Backed by userRoles_, which holds the USERROLE items.
   */
  @Override
  public Collection<ProjectItem> getRoles() {
    return this.userRoles_;
  }

}
