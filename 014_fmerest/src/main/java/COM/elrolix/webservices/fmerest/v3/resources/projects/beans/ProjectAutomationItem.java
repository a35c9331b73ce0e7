/*
 * Carries one automation inside a project as a name and a UUID. It can be built empty and filled
 * through its setters, built from explicit values, or built from a server project item.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "automationItem")
@ApiModel("Automation Item")
public class ProjectAutomationItem implements IProjectItem
{
    private String uuid_;
    private String name_;

    public ProjectAutomationItem() {}

    /**
     * Arguments come name first, then UUID.
     */
    public ProjectAutomationItem(String name, String uuid) {
        name_ = name;
        uuid_ = uuid;
    }

    /**
     * Takes the name from the item's scope and the UUID from its item name, not the other way
     * round.
     */
    public ProjectAutomationItem(IFMEProjectItem original) {
        name_ = original.getScope();
        uuid_ = original.getItemName();
    }

    @ApiModelProperty(value = "UUID of the automation.", required = true)
    public String getUuid() {
        return uuid_;
    }

    public void setUuid(String uuid) {
        uuid_ = uuid;
    }

    @ApiModelProperty(value = "Name of the automation.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    };

}
