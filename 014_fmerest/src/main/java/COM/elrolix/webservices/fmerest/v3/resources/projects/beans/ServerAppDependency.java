/*
 * Immutable bean pairing a Server App name with its ProjectDependencies, marshalled as
 * serverAppDependency. The constructor stores the dependencies reference it receives, and
 * getDependencies returns that same object without copying it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppDependency")
@ApiModel(value = "Server App Dependency")
public class ServerAppDependency {

    private final String name_;
    private final ProjectDependencies dependencies_;

    public ServerAppDependency(final String name, final ProjectDependencies dependencies) {
        name_ = name;
        dependencies_ = dependencies;
    }

    @ApiModelProperty(value = "Name of the Server App.", required = true)
    public String getName() {
        return name_;
    }

    @ApiModelProperty(value = "Dependencies of the Server App.", required = true)
    public ProjectDependencies getDependencies() {
        return dependencies_;
    }

}
