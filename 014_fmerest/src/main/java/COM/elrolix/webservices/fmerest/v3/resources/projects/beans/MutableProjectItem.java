package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A project item containing a mutable ID. The difference between this and
 * {@link ProjectItem} is that the resource_ ID of this bean can be updated via
 * an accessor method, and will be represented in the JSON object itself.
 */
@Marshal(name = "mutableProjectItem")
@ApiModel(value = "Mutable Project Item")
public class MutableProjectItem implements IProjectItem {
    private String uuid_;

    /**
     * Leaves the UUID null until setUuid is called.
     */
    public MutableProjectItem() {}

    MutableProjectItem(final String a_uuid) {
        uuid_ = a_uuid;
    }

    /**
     * The UUID is taken from the item's getItemName value.
     */
    MutableProjectItem(final IFMEProjectItem a_item) {
        uuid_ = a_item.getItemName();
    }

    @ApiModelProperty(value = "UUID of the project item.", required = true)
    public String getUuid() {
        return uuid_;
    }

    /**
     * Accepts any value, null included; nothing checks its form.
     */
    public void setUuid(final String a_uid) {
        uuid_ = a_uid;
    }
}
