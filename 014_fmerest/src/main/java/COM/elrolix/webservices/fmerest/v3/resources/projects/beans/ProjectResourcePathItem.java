/*
 * Bean for a project item that names a path inside a resource connection, marshalled as
 * resourcePathItem. It can be built empty and filled through the setters, built from the two
 * strings, or built from an IFMEProjectItem, whose scope becomes the connection name and whose
 * item name becomes the path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "resourcePathItem")
@ApiModel(value = "Resource Path Item")
public class ProjectResourcePathItem implements IProjectItem {

    private String resourceName_;
    private String path_;

    public ProjectResourcePathItem() {
    }

    public ProjectResourcePathItem(final String resourceName, final String path) {
        resourceName_ = resourceName;
        path_ = path;
    }

    public ProjectResourcePathItem(final IFMEProjectItem original) {
        resourceName_ = original.getScope();
        path_ = original.getItemName();
    }

    @ApiModelProperty(value = "Resource connection name.", required = true)
    public String getName() {
        return resourceName_;
    }

    public void setName(final String resourceName) {
        resourceName_ = resourceName;
    }

    @ApiModelProperty(value = "Path in resource connection.", required = true)
    public String getPath() {
        return path_;
    }

    public void setPath(final String path) {
        path_ = path;
    }

}
