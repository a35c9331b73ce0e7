package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps an IFMEApplicationResource object in a marshallable bean.
 * This class summarizes the IFMEApplicationResource object.
 */
@Marshal(name = "resource")
public class ResourceLite {
    /**
     * Constructs a resource lite from the given resource object.
     *
     * @param original The original resource object.
     */
    private ResourceLite(IFMEApplicationResource original) {
        // Values are copied once here, so the bean is a snapshot; later changes to the resource do
        // not show up in it.
        name = original.getName();
        displayName = original.getDisplayName();
        category = original.getCategory();
        owner = original.getOwner();

        // Permissions are copied into this bean's own list instead of keeping the returned
        // collection. A null from getAssignedPermissions would throw NullPointerException here.
        permissions.addAll(original.getAssignedPermissions());
    }

    /**
     * Creates a resource lite from the given Resource object.
     * Returns null if passing null.
     *
     * @param original The original resource object.
     * @return A resource lite bean from the given original resource object or
     *         null if given null.
     */
    public static ResourceLite create(IFMEApplicationResource original) {
        // Null in gives null out, so list builders can pass each item through without a check.
        return (original == null) ? null : new ResourceLite(original);
    }

    /**
     * @return The unique machine readable name for this resource.
     */
    @ApiModelProperty(value = "Unique name of the resource", required = true)
    public String getName() { return name; }

    /**
     * @return A user presentable name for this resource.
     */
    @ApiModelProperty(value = "A friendly name for the resource", required = true)
    public String getDisplayName() { return displayName; }

    /**
     * @return The category to which this resource belongs.
     */
    @ApiModelProperty(value = "The category to which the resource belongs", required = true)
    public String getCategory() { return category; }

    /**
     * @return The owner of this resource.
     */
    @ApiModelProperty(value = "The owner of the resource", required = true)
    public String getOwner() { return owner; }

    /**
     * @return The set of permissions assigned to this resource.
     */
    @ApiModelProperty(value = "The permissions assigned to this security resource", required = true)
    public Collection<String> getPermissions() { return permissions; }

    //
    // Implementation Details
    //

    private String name;
    private String displayName;
    private String category;
    private String owner;
    /**
     * Starts empty so the constructor can fill it with addAll.
     */
    private Collection<String> permissions = new ArrayList<String>();
}
