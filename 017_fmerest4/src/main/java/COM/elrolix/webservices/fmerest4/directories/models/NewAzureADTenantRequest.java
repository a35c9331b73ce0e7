/*
 * Request body for creating an Azure AD tenant. Bean Validation annotations reject a null tenant
 * ID or a blank name with message keys when validation runs. toService then turns the fields into
 * a service-layer AzureADTenant.
 */
package COM.elrolix.webservices.fmerest4.directories.models;

import COM.elrolix.fmeserver.services.directories.AzureADTenant;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewAzureADTenantRequest {

    @NotNull(message = "{TenantIDNotNull}")
    @ApiModelProperty(value = "Directory (tenant) ID", required = true)
    public UUID tenantId;

    @NotBlank(message = "{DirectoryNameNotNull}")
    @ApiModelProperty(value = "Name of the Azure AD tenant", required = true)
    public String name;

    /**
     * A primitive boolean, so a body that leaves this key out binds as false.
     */
    @ApiModelProperty(value = "If true, indicates this tenant is the primary tenant. Default value is false.", required = true)
    public boolean isPrimaryTenant;

    @ApiModelProperty("Application (client) ID")
    public UUID clientId;

    @ApiModelProperty("Client secret for the application")
    public String clientSecret;

    public AzureADTenant toService() {
        return new AzureADTenant(tenantId, name, isPrimaryTenant, clientId, clientSecret, null);
    }

}
