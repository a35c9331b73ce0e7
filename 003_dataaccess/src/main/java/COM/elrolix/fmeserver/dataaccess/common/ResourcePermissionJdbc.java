package COM.elrolix.fmeserver.dataaccess.common;

/**
 * Immutable holder. The permission id is a long, unlike the UUID ids used by the other models.
 */
public class ResourcePermissionJdbc
{
    public final long permissionId;

    public final String name;

    public final String displayName;

    /**
     * Creates a new ResourcePermissionJdbc object with the given fields.
     *
     * @param permissionId - the unique id of the permission
     * @param name - the unique name of the permission
     * @param displayName - a displayable string for the permission
     */
    public ResourcePermissionJdbc(
            final long permissionId,
            final String name,
            final String displayName)
    {
        this.permissionId = permissionId;
        this.name = name;
        this.displayName = displayName;
    }
}
