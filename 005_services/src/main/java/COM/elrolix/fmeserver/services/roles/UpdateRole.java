/*
 * Replacement set of account IDs for an existing role.
 */
package COM.elrolix.fmeserver.services.roles;

import java.util.Set;
import java.util.UUID;

public class UpdateRole {
  public final Set<UUID> accounts;

  public UpdateRole(Set<UUID> accounts){
    this.accounts = accounts;
  }
}
