/*
 * Service view of a stored role. toService copies the id, name, internal flag and converted type
 * from the JDBC row. accounts and ldapInfo stay null until a caller fills them in.
 */
package COM.elrolix.fmeserver.services.roles;

import COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc;
import COM.elrolix.fmeserver.services.ldap.LDAPRoleInfo;

import java.util.Map;
import java.util.UUID;

public class Role {
  public final UUID id;
  public final String name;
  public final boolean internal;
  public Map<UUID,String> accounts;
  public final RoleType type;
  public LDAPRoleInfo ldapInfo;

  public Role(UUID id, String name, boolean internal, RoleType type){
    this.id = id;
    this.name = name;
    this.internal = internal;
    this.type = type;
  }

  public static Role toService(RoleJdbc jdbc){
    return new Role(
        jdbc.id,
        jdbc.name,
        jdbc.internal,
        RoleType.toService(jdbc.type));
  }
}
