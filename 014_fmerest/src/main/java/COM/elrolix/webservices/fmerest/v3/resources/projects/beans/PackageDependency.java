/*
 * Holds one package dependency by name, set through the public constructor and read back through a
 * single getter for marshaling and the Swagger model.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Package dependency bean
 */
@Marshal(name = "packageDependency")
@ApiModel(value = "Package Dependency")
public class PackageDependency {
    private final String name_;

    /**
     * Stores the value unchanged; null is not rejected.
     */
    public PackageDependency(final String a_name) {
        name_ = a_name;
    }

    @ApiModelProperty(value = "Unique identifier of the package.", required = true)
    public String getName() {
        return name_;
    }
}
