/*
 * Carries one cleanup task inside a project as a category and a name. It can be built empty and
 * filled through its setters, built from explicit values, or built from a server project item.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "cleanupTaskItem")
@ApiModel("Cleanup Task Item")
public class ProjectCleanupTaskItem implements IProjectItem
{
    private String category_;
    private String name_;

    /**
     * Leaves both fields null until the setters run.
     */
    public ProjectCleanupTaskItem() {}

    public ProjectCleanupTaskItem(String category, String name) {
        category_ = category;
        name_ = name;
    }

    /**
     * The server item's scope becomes the category and its item name becomes the task name.
     */
    public ProjectCleanupTaskItem(IFMEProjectItem original) {
        category_ = original.getScope();
        name_ = original.getItemName();
    }

    @ApiModelProperty(value = "Category the cleanup task belongs to.", required = true)
    public String getCategory() {
        return category_;
    }

    public void setCategory(String category) {
        category_ = category;
    }

    @ApiModelProperty(value = "Name of the cleanup task.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }
}
