/*
 * Holds one immutable role assignment: a resource ID, a role UUID and a permission ID, which the
 * batch insert binds in that order.
 */
package COM.elrolix.fmeserver.dataaccess.security.models;

import java.util.UUID;

/**
 * Class representing an application resource assigned to userRole
 */
public class AppResourceAssignedRoleJdbc {

    public final long appResourceID;
    public final UUID userRoleID;
    public final long permissionID;

    public AppResourceAssignedRoleJdbc(long appResourceID, UUID userRoleID, long permissionID) {
        this.appResourceID = appResourceID;
        this.userRoleID = userRoleID;
        this.permissionID = permissionID;
    }
}
