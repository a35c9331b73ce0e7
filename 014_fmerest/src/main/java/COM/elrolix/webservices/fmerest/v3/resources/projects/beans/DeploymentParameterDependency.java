/*
 * Wraps a single deployment parameter name as a dependency entry. The name is fixed by the public
 * constructor and read back through one getter for marshaling and the Swagger model.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Deployment parameter dependency bean
 */
@Marshal(name = "deploymentParameter")
@ApiModel(value = "Deployment Parameter Dependency")
public class DeploymentParameterDependency {
    private final String name_;

    /**
     * Stores the name unchanged; null is not rejected.
     */
    public DeploymentParameterDependency(final String a_name) {
        name_ = a_name;
    }

    @ApiModelProperty(value = "Name of the deployment parameter.", required = true)
    public String getName() {
        return name_;
    }

}
