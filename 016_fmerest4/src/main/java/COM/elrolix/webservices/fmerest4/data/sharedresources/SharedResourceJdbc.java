/*
 * Holds one shared resource row as read by SharedResourceDao. The final fields come from the main
 * query. isShareable, type and properties stay mutable so the DAO can set them after construction
 * from the identity and its follow-up queries.
 */
package COM.elrolix.webservices.fmerest4.data.sharedresources;

import java.util.HashMap;
import java.util.Map;

public class SharedResourceJdbc
{
    public final long id;
    public final String name;
    public final String owner;
    public boolean isShareable;
    public final String displayName;
    public final String description;
    public final boolean isMigratable;
    public String type;
    public final long typeId;
    /**
     * Starts empty, so the map is never null before the DAO replaces it with the queried
     * properties.
     */
    public Map<String,String> properties = new HashMap<>();
    public final boolean isUpdatable;

    SharedResourceJdbc(long id, long typeId, String name, String displayName, String description, boolean isMigratable, boolean isUpdatable, String owner)
    {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.isMigratable = isMigratable;
        this.isUpdatable = isUpdatable;
        this.owner = owner;
    }
}
