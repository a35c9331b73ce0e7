/*
 * Immutable role as read by UserRoleDao.mapRow; unlike NewRoleJdbc, it also carries a type.
 */
package COM.elrolix.fmeserver.dataaccess.roles.models;

import java.util.UUID;

public class RoleJdbc {
    public final UUID id;
    public final String name;
    public final boolean internal;
    public final Type type;

    public RoleJdbc(
            final UUID id,
            final String name,
            boolean internal,
            final Type type
    ) {
        this.id = id;
        this.name = name;
        this.internal = internal;
        this.type = type;
    }

    /**
     * mapRow picks SYSTEM when column 3 is null and LDAP otherwise.
     */
    public enum Type {
        SYSTEM, LDAP;
    }
}
