/*
 * Carries one resource connection as public mutable fields, set either by the no-argument
 * constructor and field assignment or by the full constructor. clearPasswords blanks a secret
 * property in place, and the controller's single-connection lookup calls it before returning the
 * object, so the response holds an empty value for that key.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.List;

// This POJO represents a Resource connection.
public class SharedResource
{
    @ApiModelProperty(value = "Name of the resource connection", required = true)
    public String name;

    @ApiModelProperty(value = "Owner of the resource connection", required = true)
    public String owner;

    @ApiModelProperty(value = "Whether the resource connection is sharable or not", required = true)
    public boolean sharable;

    @ApiModelProperty(value = "Display name of the resource connection", required = true)
    public String displayName;

    @ApiModelProperty(value = "Description of the resource connection")
    public String description;

    @ApiModelProperty(value = "Indicates if the resource files and folders is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\". It is recommended that AWS_S3 and NETWORK resources be set to not migratable.")
    public boolean isMigratable;

    @ApiModelProperty(value = "Type of the resource connection", required = true)
    public ResourceType type;

    @ApiModelProperty(value = "Resource type-specific properties", required = true)
    public List<SimpleProperty> properties = Collections.emptyList();

    @ApiModelProperty(value = "Whether the resource connection is updatable or not")
    public boolean isUpdatable;

    public SharedResource(){

    }

    public SharedResource (String name, String owner, boolean sharable, String displayName,String description,
                           boolean isMigratable, ResourceType type, boolean isUpdatable, List<SimpleProperty> properties){
        this.name = name;
        this.owner = owner;
        this.sharable = sharable;
        this.displayName = displayName;
        this.description = description;
        this.isMigratable = isMigratable;
        this.type = type;
        this.isUpdatable = isUpdatable;
        // The list reference is kept as-is, so blanking a property later also changes it for
        // whoever passed the list in.
        this.properties = properties;
    }

    public void setProperties(List<SimpleProperty> properties)
    {
        this.properties = properties;
    }

    /**
     * Changes only the first property whose name matches SECRET_ACCESS_KEY ignoring case, e.g.
     * [ACCESS_KEY_ID=a, secret_access_key=b] ends with the second value set to ""; properties, and
     * each name checked up to the match, must be non-null.
     */
    public void clearPasswords() {
        properties.stream()
                  .filter(property -> property.name.equalsIgnoreCase("SECRET_ACCESS_KEY"))
                  .findFirst()
                  .ifPresent(property -> property.value = "");
    }
}
