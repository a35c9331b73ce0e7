/*
 * Holds the name and ID of an automation together with its nested project dependencies, all set
 * once at construction in final fields. Swagger annotations on the three getters document them for
 * the REST API model.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Automation dependency bean
 */
@Marshal(name = "automationDependency")
@ApiModel(value = "Automation Dependency")
public class AutomationDependency {
    private final String name_;
    private final String uuid_;
    private final ProjectDependencies dependencies_;
    
    /**
     * Package-private, so only classes in this beans package can create one. Arguments are stored
     * as given without null checks, even though the model marks each property required.
     */
    AutomationDependency(final String a_name, final String a_uuid, final ProjectDependencies a_dependencies) {
        name_ = a_name;
        uuid_ = a_uuid;
        dependencies_ = a_dependencies;
    }

    @ApiModelProperty(value = "Name of the automation.", required = true)
    public String getName() {
        return name_;
    }

    @ApiModelProperty(value = "ID of the automation.", required = true)
    public String getUuid() {
        return uuid_;
    }

    @ApiModelProperty(value = "Dependencies of the automation.", required = true)
    public ProjectDependencies getDependencies() {
        return dependencies_;
    }
}
