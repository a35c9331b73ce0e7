/*
 * Immutable view of one secured item: its category, name and owner, plus the permission names a
 * role holds on it.
 */
package COM.elrolix.fmeserver.services.permissions;

import COM.elrolix.fmeserver.dataaccess.permissions.SecurityItemJdbc;

import java.util.List;
import java.util.UUID;

public class ItemPermission {

    public final String category;
    public final String name;
    public final String ownerName;
    public final UUID ownerID;
    public final List<String> permissions;

    public ItemPermission(String category, String name, String ownerName, UUID ownerID, List<String> permissions) {
        this.category = category;
        this.name = name;
        this.ownerName = ownerName;
        this.ownerID = ownerID;
        this.permissions = permissions;
    }

    /**
     * Joins an item row with a permission list fetched by a separate query, because the
     * SecurityItemJdbc row itself carries no permissions.
     */
    public static ItemPermission toService(SecurityItemJdbc item, List<String> permissions) {
        return new ItemPermission(item.category, item.name, item.ownerName, item.ownerID, permissions);
    }
}
