/*
 * Requested changes for DirectoriesService.updateDirectory: a null name, clientId or clientSecret
 * keeps the stored value, while the primitive isPrimaryTenant always applies.
 */
package COM.elrolix.fmeserver.services.directories;

import java.util.UUID;

public class UpdateAzureADTenant
{
	public final String name;
	public final boolean isPrimaryTenant;
	public final UUID clientId;
	public final String clientSecret;

	public UpdateAzureADTenant(String name, boolean isPrimaryTenant, UUID clientId, String clientSecret)
	{
		this.name = name;
		this.isPrimaryTenant = isPrimaryTenant;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
}
