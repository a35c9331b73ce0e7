package COM.elrolix.fmeserver.dataaccess.security.models;

import java.util.UUID;

/**
 * Class representing an application resource to be written to the database
 */
public class AppResourceSecurityJdbc {

    /**
     * Together with categoryName, name is what the DAO uses to find this resource's id.
     */
    public final String name;
    public final String displayName;
    // client application ID associated with the resource
    public final String clientId;
    // category to which this resource belongs
    public final String categoryName;

    // owner of this resource
    public final UUID owner;

    /**
     *
     * @param name unique name of a resource
     * @param displayName desired display name of the resource in user interface elements
     * @param clientId client application ID associated with this resource
     * @param categoryName to what category this resource belongs
     * @param owner id of the owner of this resource
     */
    public AppResourceSecurityJdbc(String name, String displayName, String clientId, String categoryName, UUID owner) {
        // Values are kept as given; nulls are not rejected.
        this.name = name;
        this.displayName = displayName;
        this.clientId = clientId;
        this.categoryName = categoryName;
        this.owner = owner;
    }
}
