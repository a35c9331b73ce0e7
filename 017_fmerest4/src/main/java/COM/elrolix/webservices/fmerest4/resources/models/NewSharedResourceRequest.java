/*
 * Request body for creating a resource connection. Bean Validation checks the name, display name
 * and type fields, and toService copies all five fields into an UpdateSharedResource, converting
 * the type and the property list to their service forms.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.fmeserver.services.resources.UpdateSharedResource;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewSharedResourceRequest {

    @ApiModelProperty(value = "Name of the resource connection", required = true)
    @NotBlank(message = "{ResourceConnectionNameNotNull}")
    public String name;

    @ApiModelProperty(value = "Display name of the resource connection", required = true)
    @NotBlank(message = "{ResourceConnectionDisplayNameNotNull}")
    public String displayName;

    @ApiModelProperty(value = "Description of the resource connection")
    public String description;

    @ApiModelProperty(value = "Type of the resource connection", required = true)
    @NotNull(message = "{ResourceConnectionTypeNotNull}")
    public ResourceType type;


    /**
     * Carries no validation constraint, so a body without properties passes validation.
     */
    @ApiModelProperty(value = "Resource type-specific properties", required = true)
    public List<SimpleProperty> properties;

    public UpdateSharedResource toService() {
        // Dereferences type directly, so it relies on the @NotNull check having run first.
        return new UpdateSharedResource(name, displayName, description, type.toService(), SimpleProperty.toService(properties));
    }
}
