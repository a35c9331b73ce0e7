/*
 * Holds one Azure AD tenant as passed to and from DirectoriesDao: tenant and client UUIDs, a name,
 * whether it is the primary tenant, the client secret and a last-sync time. Only reads fill
 * lastSync, from a timestamp column; the DAO's add and update calls never write it.
 */
package COM.elrolix.fmeserver.dataaccess.directories.models;

import java.util.Date;
import java.util.UUID;

public class AzureADTenantJdbc {
  public final UUID tenantId;
  public final String name;
  public final boolean isPrimaryTenant;
  public final UUID clientId;
  public final String clientSecret;
  public final Date lastSync;

  public AzureADTenantJdbc(
      final UUID tenantId,
      final String name,
      final boolean isPrimaryTenant,
      final UUID clientId,
      final String clientSecret,
      final Date lastSync) {
    this.tenantId = tenantId;
    this.name = name;
    this.isPrimaryTenant = isPrimaryTenant;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.lastSync = lastSync;
  }
}
