/*
 * Holds one item row: its numeric ID, category and name, plus its owner's name and UUID, which
 * PermissionDao reads from columns 1, 2, 3, 5 and 4.
 */
package COM.elrolix.fmeserver.dataaccess.permissions;

import java.util.UUID;

public class SecurityItemJdbc {

    public final long itemID;

    public final String category;

    public final String name;

    public final String ownerName;

    public final UUID ownerID;

    public SecurityItemJdbc(long itemID, String category, String name, String ownerName, UUID ownerID) {
        this.itemID = itemID;
        this.category = category;
        this.name = name;
        this.ownerName = ownerName;
        this.ownerID = ownerID;
    }
}
