/*
 * Bean for one status message of a project operation, marshalled as projectStatusMessage. The
 * constructor copies the message text. When the message refers to a project item, the item's type
 * selects both a label for type_ and the bean class that wraps the item in item_. Every switch
 * case sets the two together, and the no-item and default paths leave both null, so type and item
 * always agree. There are no setters, so the result is fixed after construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatusMessage;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "projectStatusMessage")
public class ProjectStatusMessage {

    private String message_;
    /**
     * type_ and item_ stay null when the message has no item or its type has no case, so getType
     * and getItem can return null while getMessage still returns the text.
     */
    private String type_ = null;
    private IProjectItem item_ = null;

    public ProjectStatusMessage(final IFMEProjectStatusMessage statusMessage) {
        message_ = statusMessage.getMessage();

        final IFMEProjectItem item = statusMessage.getItem();
        if (item != null) {
            // Each case maps one enum constant to a plural label and a wrapper. WORKSPACE,
            // CUSTOMFORMAT, CUSTOMTRANSFORM and TEMPLATE share ProjectRepositoryItem. SCHEDULE,
            // SHAREDRESOURCEPATH and USERTOKEN use the schedule, resource path and token beans.
            // The rest use ProjectItem or their own bean types. For example, a WORKSPACE item with
            // scope Samples and item name a.fmw gives type workspaces and a ProjectRepositoryItem
            // whose repository is Samples and whose name is a.fmw.
            switch (item.getType()) {
                case PROJECT:
                    type_ = "projects";
                    item_ = new ProjectItem(item);
                    break;
                case REPOSITORY:
                    type_ = "repositories";
                    item_ = new ProjectItem(item);
                    break;
                case WORKSPACE:
                    type_ = "workspaces";
                    item_ = new ProjectRepositoryItem(item);
                    break;
                case CUSTOMFORMAT:
                    type_ = "customFormats";
                    item_ = new ProjectRepositoryItem(item);
                    break;
                case CUSTOMTRANSFORM:
                    type_ = "customTransformers";
                    item_ = new ProjectRepositoryItem(item);
                    break;
                case TEMPLATE:
                    type_ = "templates";
                    item_ = new ProjectRepositoryItem(item);
                    break;
                case SCHEDULE:
                    type_ = "schedules";
                    item_ = new ProjectScheduleItem(item);
                    break;
                case TOPIC:
                    type_ = "topics";
                    item_ = new ProjectItem(item);
                    break;
                case SUBSCRIPTION:
                    type_ = "subscriptions";
                    item_ = new ProjectItem(item);
                    break;
                case PUBLICATION:
                    type_ = "publications";
                    item_ = new ProjectItem(item);
                    break;
                case SHAREDRESOURCE:
                    type_ = "resourceConnections";
                    item_ = new ProjectItem(item);
                    break;
                case SHAREDRESOURCEPATH:
                    type_ = "resourcePaths";
                    item_ = new ProjectResourcePathItem(item);
                    break;
                case CLEANUPTASK:
                    type_ = "cleanupTasks";
                    item_ = new ProjectCleanupTaskItem(item);
                    break;
                case NAMEDCONNECTION:
                    type_ = "connections";
                    item_ = new ProjectItem(item);
                    break;
                case USERACCOUNT:
                    type_ = "accounts";
                    item_ = new ProjectItem(item);
                    break;
                case USERTOKEN:
                    type_ = "tokens";
                    item_ = new ProjectTokenItem(item);
                    break;
                case USERROLE:
                    type_ = "roles";
                    item_ = new ProjectItem(item);
                    break;
                case AUTOMATION:
                    type_ = "automations";
                    item_ = new MutableProjectAutomationItem(item);
                    break;
                case APP:
                    type_ = "apps";
                    item_ = new ProjectItem(item);
                    break;
                case APPSUITE:
                    type_ = "appSuites";
                    item_ = new ProjectItem(item);
                    break;
                // Any type without a case of its own leaves type_ and item_ null while message_ is
                // still set.
                default:
                    break;
            }
        }
    }

    @ApiModelProperty(value = "Message describing the status.", required = true)
    public String getMessage() {
        return message_;
    }

    @ApiModelProperty(value = "Project item type.", required = true)
    public String getType() {
        return type_;
    }

    @ApiModelProperty(value = "Project item.", required = true)
    public IProjectItem getItem() {
        return item_;
    }
}
