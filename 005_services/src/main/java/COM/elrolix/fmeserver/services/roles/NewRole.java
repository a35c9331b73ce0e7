/*
 * Input for creating a role: name, internal flag and initial account IDs. toJdbc copies only the
 * name and flag, with an ID the caller supplies, so the accounts must be assigned separately.
 */
package COM.elrolix.fmeserver.services.roles;

import COM.elrolix.fmeserver.dataaccess.roles.models.NewRoleJdbc;

import java.util.Set;
import java.util.UUID;

public class NewRole {
  public final String name;
  public final boolean internal;
  public final Set<UUID> accounts;

  public NewRole(String name, boolean internal, Set<UUID> accounts){
    this.name = name;
    this.internal = internal;
    this.accounts = accounts;
  }

  public static NewRoleJdbc toJdbc(UUID roleID, NewRole role) {
    return new NewRoleJdbc(roleID, role.name, role.internal);
  }
}
