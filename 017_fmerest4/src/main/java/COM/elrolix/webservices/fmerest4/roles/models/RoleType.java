/*
 * Lower-case REST form of the service role type.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

public enum RoleType {
    system,
    ldap;

    public static RoleType convertType(COM.elrolix.fmeserver.services.roles.RoleType type) {
        // A null type throws NullPointerException at the switch, and an unmapped constant throws
        // IllegalArgumentException naming it.
        switch (type) {
        case SYSTEM: return system;
        case LDAP: return ldap;
        default:
            throw new IllegalArgumentException(String.valueOf(type));
        }
    }

}
