/*
 * Request body for updating a tenant. Each field is a reference type, so keys missing from the
 * body stay null, and toService forwards them unchanged.
 */
package COM.elrolix.webservices.fmerest4.directories.models;

import COM.elrolix.fmeserver.services.directories.UpdateAzureADTenant;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class UpdateAzureADTenantRequest {

    @ApiModelProperty("Name of the Azure AD tenant")
    public String name;

    /**
     * A Boolean wrapper, unlike the primitive in NewAzureADTenantRequest, so a missing key stays
     * null instead of becoming false.
     */
    @ApiModelProperty(value = "If true, indicates this tenant is the primary tenant. Default value is false.", required = true)
    public Boolean isPrimaryTenant;

    @ApiModelProperty("Application (client) ID")
    public UUID clientId;

    @ApiModelProperty("Client secret for the application")
    public String clientSecret;

    public UpdateAzureADTenant toService() {
        return new UpdateAzureADTenant(name, isPrimaryTenant, clientId, clientSecret);
    }

}
