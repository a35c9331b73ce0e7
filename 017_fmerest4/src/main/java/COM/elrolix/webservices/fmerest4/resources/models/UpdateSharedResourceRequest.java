/*
 * Request body for updating an existing resource connection; the name comes from the caller of
 * toService rather than from the body, and no field carries a validation constraint.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.fmeserver.services.resources.UpdateSharedResource;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UpdateSharedResourceRequest {

    @ApiModelProperty(value = "Display name of the resource connection", required = true)
    public String displayName;

    @ApiModelProperty(value = "Description of the resource connection")
    public String description;

    @ApiModelProperty(value = "Type of the resource connection", required = true)
    public ResourceType type;


    @ApiModelProperty(value = "Resource type-specific properties", required = true)
    public List<SimpleProperty> properties;

    public UpdateSharedResource toService(String name) {
        // A missing type is passed on as null rather than dereferenced, so a body that omits type
        // still converts.
        return new UpdateSharedResource(name, displayName, description, type==null ? null : type.toService() , SimpleProperty.toService(properties));
    }
}
