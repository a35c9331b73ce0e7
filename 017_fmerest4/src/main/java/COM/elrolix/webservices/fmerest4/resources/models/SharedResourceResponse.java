/*
 * Immutable JSON view of a resource connection returned to clients. fromService is the only way to
 * build one, since the constructor is private; it copies each field of the service-layer
 * SharedResource and converts the type enum and the property list to their REST forms.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.fmeserver.services.resources.SharedResource;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class SharedResourceResponse {

    @ApiModelProperty(value = "Name of the resource connection", required = true)
    public final String name;

    @ApiModelProperty(value = "Owner of the resource connection", required = true)
    public final String owner;

    @ApiModelProperty(value = "Whether the resource connection is sharable or not", required = true)
    public final boolean sharable;

    @ApiModelProperty(value = "Display name of the resource connection", required = true)
    public final String displayName;

    @ApiModelProperty( value = "Description of the resource connection")
    public final String description;

    @ApiModelProperty(value = "Indicates if the resource files and folders is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\". It is recommended that AWS_S3 and NETWORK resources be set to not migratable.")
    public final boolean isMigratable;

    @ApiModelProperty(value = "Type of the resource connection", required = true)
    public final ResourceType type;

    @ApiModelProperty(value = "Resource type-specific properties", required = true)
    public final List<SimpleProperty> properties;

    /**
     * Described as optional in the API docs, yet as a primitive boolean it is always present in
     * the output as true or false.
     */
    @ApiModelProperty(value = "Whether the resource connection is updatable or not")
    public final boolean isUpdatable;

    /**
     * Parameter order differs from field order: isUpdatable comes before properties, so any new
     * call must follow this list.
     */
    private SharedResourceResponse(String name, String owner, boolean sharable, String displayName, String description, boolean isMigratable,
                                  ResourceType type, boolean isUpdatable, List<SimpleProperty> properties) {
        this.name = name;
        this.owner = owner;
        this.sharable = sharable;
        this.displayName = displayName;
        this.description = description;
        this.isMigratable = isMigratable;
        this.type = type;
        this.isUpdatable = isUpdatable;
        this.properties = properties;
    }

    public static SharedResourceResponse fromService(SharedResource resource) {

        // The service fields migratable and updatable feed isMigratable and isUpdatable.
        // ResourceType.fromService throws IllegalArgumentException for a type with no REST
        // constant and NullPointerException for a null type, so such a resource cannot be
        // rendered.
        return new SharedResourceResponse(resource.name, resource.owner, resource.sharable, resource.displayName, resource.description, resource.migratable, ResourceType.fromService(resource.type), resource.updatable, SimpleProperty.fromService(resource.properties));
    }
}
