/*
 * Holds one category name with the list of permission names granted or available in it, built
 * directly or from a SecurityCategoryJdbc row by fromJdbc.
 */
package COM.elrolix.fmeserver.services.permissions;

import COM.elrolix.fmeserver.dataaccess.permissions.SecurityCategoryJdbc;

import java.util.List;

public class CategoryPermission {

    public String category;
    public List<String> permissions;

    public CategoryPermission(String category, List<String> permissions) {
        this.category = category;
        this.permissions = permissions;
    }

    public static CategoryPermission fromJdbc(SecurityCategoryJdbc jdbc) {
        return new CategoryPermission(jdbc.category, jdbc.permissions);
    }
}
