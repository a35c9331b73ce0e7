/*
 * Immutable input for UserRoleDao.addUserRole, whose insert binds id, name and internal in that
 * order.
 */
package COM.elrolix.fmeserver.dataaccess.roles.models;

import java.util.UUID;

public class NewRoleJdbc {

    public final UUID id;
    public final String name;
    public final boolean internal;

    public NewRoleJdbc(
            final UUID id,
            final String name,
            final boolean internal
    ) {
        this.id = id;
        this.name = name;
        this.internal = internal;
    }
}
