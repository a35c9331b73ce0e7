/*
 * Adds the automation name to MutableProjectItem. The package-private constructor copies the rest
 * through the superclass and reads the name from the item's scope. The no-argument constructor
 * leaves the name null until setName is called.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An automation project item with a mutable UUID, and the automation's name. As in
 * {@link ProjectAutomationItem}, the source scope holds the automation name and the source item
 * name holds the UUID.
 */
@Marshal(name = "mutableAutomationItem")
@ApiModel(value = "Mutable Automation Item")
public class MutableProjectAutomationItem extends MutableProjectItem {
    private String name_;

    public MutableProjectAutomationItem() {}

    MutableProjectAutomationItem(final IFMEProjectItem a_item) {
        super(a_item);
        // Because the name comes straight from getScope, an item whose scope is null gives a null
        // name.
        name_ = a_item.getScope();
    }

    @ApiModelProperty(value = "Name of the automation.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(final String a_name) {
        name_ = a_name;
    }
}
