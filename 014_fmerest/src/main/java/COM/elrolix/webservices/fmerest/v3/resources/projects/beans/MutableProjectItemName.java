package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A project item containing a mutable resource_ ID and name. The difference
 * between this and {@link ProjectItem} is that the resource_ ID of this bean
 * can be updated via an accessor method, and will be represented in the JSON
 * object itself.
 */
@Marshal(name = "mutableProjectItemName")
@ApiModel(value = "Mutable Project Item")
public class MutableProjectItemName implements IProjectItem {
    /** item UUID in the project */
    private String uuid_;
    /** item name in the project  */
    private String name_;

    /**
     * The name comes from the item's scope and the UUID from its item name. Swapping the two would
     * put the scope into the UUID field.
     */
    MutableProjectItemName(final IFMEProjectItem a_item) {
        name_ = a_item.getScope();
        uuid_ = a_item.getItemName();
    }

    @ApiModelProperty(value = "UUID of the project item.", required = true)
    public String getUuid() {
        return uuid_;
    }

    /**
     * Both setters accept any value, null included, and replace what the constructor read from the
     * server item.
     */
    public void setUuid(final String a_uuid) {
        uuid_ = a_uuid;
    }

    @ApiModelProperty(value = "Name of the project item.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(final String a_name) {
        name_ = a_name;
    }

}
