/*
 * Bean for a schedule task item, identified by its category and its name, marshalled as
 * scheduleItem. It comes from the empty constructor plus setters, from the two strings, or from an
 * IFMEProjectItem, mapping its scope to the category and its item name to the task name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "scheduleItem")
@ApiModel(value = "Schedule Task Item")
public class ProjectScheduleItem implements IProjectItem {

    private String category_;
    private String name_;

    public ProjectScheduleItem() {
    }

    public ProjectScheduleItem(final String category, final String name) {
        category_ = category;
        name_ = name;
    }

    /**
     * original must be non-null. Only its scope and item name are read, and only once, at
     * construction.
     */
    public ProjectScheduleItem(final IFMEProjectItem original) {
        category_ = original.getScope();
        name_ = original.getItemName();
    }

    @ApiModelProperty(value = "Category the schedule task belongs to.", required = true)
    public String getCategory() {
        return category_;
    }

    public void setCategory(final String category) {
        category_ = category;
    }

    @ApiModelProperty(value = "Name of the schedule task.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(final String name) {
        name_ = name;
    }

}
