/*
 * Immutable service-side tenant record, copied field for field to and from the data-access model,
 * so DirectoriesService can build, merge and validate tenants before persisting them through
 * toJdbc.
 */
package COM.elrolix.fmeserver.services.directories;

import COM.elrolix.fmeserver.dataaccess.directories.models.AzureADTenantJdbc;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class AzureADTenant
{
	public final UUID tenantId;
	public final String name;
	public final boolean isPrimaryTenant;
	public final UUID clientId;
	public final String clientSecret;
	public final Date lastSync;

	public AzureADTenant(UUID tenantId, String name, boolean isPrimaryTenant, UUID clientId,
						 String clientSecret, Date lastSync)
	{
		this.tenantId = tenantId;
		this.name = name;
		this.isPrimaryTenant = isPrimaryTenant;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.lastSync = lastSync;
	}

	/**
	 * Copies all six fields unchanged, and a null argument throws NullPointerException on the
	 * first field read.
	 */
	public static AzureADTenant fromJdbc(AzureADTenantJdbc tenantJdbc)
	{
		return new AzureADTenant(tenantJdbc.tenantId, tenantJdbc.name, tenantJdbc.isPrimaryTenant, tenantJdbc.clientId,
				tenantJdbc.clientSecret, tenantJdbc.lastSync);
	}

	/**
	 * Converts each row in order through the single-row overload, and an empty list yields an
	 * empty list.
	 */
	public static List<AzureADTenant> fromJdbc(List<AzureADTenantJdbc> tenantJdbcs)
	{
		return tenantJdbcs.stream()
				.map(AzureADTenant::fromJdbc)
				.collect(Collectors.toList());
	}

	/**
	 * Inverse of fromJdbc, passing the same six fields in the same constructor order.
	 */
	public AzureADTenantJdbc toJdbc()
	{
		return new AzureADTenantJdbc(this.tenantId, this.name, this.isPrimaryTenant, this.clientId, this.clientSecret,
				this.lastSync);
	}
}
