package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps an IFMECategory object in a marshallable bean.
 */
@Marshal(name = "category")
public class UserCategory {
    /**
     * Creates a user category object from the given category object.
     */
    private UserCategory(IFMECategory original) {
        // Values are copied once at construction, so later changes to the category are not seen.
        name = original.getName();
        displayName = original.getDisplayName();

        // Assigned permissions come as names and are copied as they are. Category and resource
        // permissions come as objects and are reduced to their names below.
        permissions.addAll(original.getAssignedPermissions());

        // Only the name of each permission is kept. Order follows the source collection's
        // iteration.
        for (IFMEPermission perm : original.getCategoryPermissions()) {
            categoryPermissions.add(perm.getName());
        }

        for (IFMEPermission perm : original.getResourcePermissions()) {
            resourcePermissions.add(perm.getName());
        }
    }

    /**
     * Creates a user category bean from the given Category object.
     * Returns null if passing null.
     */
    public static UserCategory create(IFMECategory original) {
        // Null in gives null out, so list builders need no check of their own.
        return (original == null) ? null : new UserCategory(original);
    }

    /**
     * @return The unique machine readable name for this category.
     */
    @ApiModelProperty(value = "Unique name of the category", required = true)
    public String getName() { return name; }

    /**
     * @return A user presentable name for this category.
     */
    @ApiModelProperty(value = "User-friendly name of the category", required = true)
    public String getDisplayName() { return displayName; }

    /**
     * @return The set of permissions assigned to this category.
     */
    @ApiModelProperty(value = "The set of permissions assigned to the category", required = true)
    public Collection<String> getPermissions() { return permissions; }

    /**
     * @return The set of permissions that apply to this category as a whole.
     */
    @ApiModelProperty(value = "The set of permissions that apply to the category globally",
                      required = true)
    public Collection<String> getCategoryPermissions() { return categoryPermissions; }

    /**
     * @return The set of permissions that apply to members of this category.
     */
    @ApiModelProperty(value = "The set of permissions that apply to resource members of the category",
                      required = true)
    public Collection<String> getResourcePermissions() { return resourcePermissions; }

    //
    // Implementation Details
    //

    private String name;
    private String displayName;
    /**
     * All three lists start empty so the constructor can fill them.
     */
    private Collection<String> permissions = new ArrayList<String>();
    private Collection<String> categoryPermissions = new ArrayList<String>();
    private Collection<String> resourcePermissions = new ArrayList<String>();
}
