/*
 * Reduces any project item to just its name, taken from the server item's item name. It also has
 * an empty constructor and a setter for code that fills it later.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "projectItem")
@ApiModel("Project Item")
public class ProjectItem implements IProjectItem
{
    private String name_;

    public ProjectItem() {}

    public ProjectItem(String name) {
        name_ = name;
    }
    
    public ProjectItem(IFMEProjectItem original) {
        // Only the item name is read, so two items that differ only in scope look the same here.
        name_ = original.getItemName();
    }

    @ApiModelProperty(value = "Name of the project item.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

}
