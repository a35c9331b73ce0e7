/*
 * Describes one project item that a delete left behind, as a type label plus an item bean. The
 * constructor maps the server item type to a label that matches the name of the Project getter for
 * that kind of item with "get" dropped. For example, SHAREDRESOURCE becomes "resourceConnections"
 * like getResourceConnections, and USERACCOUNT becomes "accounts" like getAccounts. A client can
 * therefore match a leftover item to the list it came from.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "projectDeleteResultItem")
public class ProjectDeleteResultItem
{
    private String type_ = null;
    /**
     * Typed as the IProjectItem interface so that each case can store whichever bean fits its
     * type.
     */
    private IProjectItem item_ = null;
    
    public ProjectDeleteResultItem(IFMEProjectItem item) {
        // item must be non-null and must report a non-null type, because switching on a null enum
        // throws NullPointerException.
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
        case USERROLE:
            type_ = "roles";
            item_ = new ProjectItem(item);
            break;
        case AUTOMATION:
            type_ = "automations";
            item_ = new MutableProjectAutomationItem(item);
            break;
        case USERTOKEN:
        	type_ = "tokens";
        	item_ = new ProjectTokenItem(item);
        	break;
        case APP:
        	type_ = "apps";
        	item_ = new ProjectItem(item);
        	break;
        // A type with no case leaves both fields null, so getType and getItem then both return
        // null.
        default:
            break;
        }
    }
    
    @ApiModelProperty(value = "Project item type.", required = true)
    public String getType()
    {
        return type_;
    }
    
    @ApiModelProperty(value = "Project item.", required = true)
    public IProjectItem getItem()
    {
        return item_;
    }
}
