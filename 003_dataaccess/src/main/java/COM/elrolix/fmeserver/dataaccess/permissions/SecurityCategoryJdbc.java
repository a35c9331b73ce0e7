/*
 * Holds one category name together with the list of permission names grouped under it, in the form
 * PermissionDao's listing methods build.
 */
package COM.elrolix.fmeserver.dataaccess.permissions;

import java.util.List;

public class SecurityCategoryJdbc {

    public final String category;

    public final List<String> permissions;

    public SecurityCategoryJdbc(String category, List<String> permissions) {
        this.category = category;
        this.permissions = permissions;
    }
}
