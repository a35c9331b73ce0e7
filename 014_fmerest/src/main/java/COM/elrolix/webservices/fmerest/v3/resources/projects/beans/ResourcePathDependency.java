/*
 * Immutable bean naming a path within a resource connection, marshalled as resourcePathItem. Both
 * values are fixed by the constructor and read through getName, which returns the connection name,
 * and getPath.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "resourcePathItem")
@ApiModel(value = "Resource Path Item")
public class ResourcePathDependency {

    private final String resourceName_;
    private final String path_;

    public ResourcePathDependency(final String resourceName, final String path) {
        resourceName_ = resourceName;
        path_ = path;
    }

    @ApiModelProperty(value = "Resource connection name.", required = true)
    public String getName() {
        return resourceName_;
    }

    @ApiModelProperty(value = "Path in resource connection.", required = true)
    public String getPath() {
        return path_;
    }

}
