/*
 * Turns a service-layer Azure AD tenant into an immutable JSON response body. fromService copies
 * the tenant's fields into the constructor but always passes null for the client secret. The list
 * overload applies the same conversion to each tenant in order.
 */
package COM.elrolix.webservices.fmerest4.directories.models;

import COM.elrolix.fmeserver.services.directories.AzureADTenant;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class AzureADTenantResponse {

    @ApiModelProperty(value = "Directory (tenant) ID", required = true)
    public final UUID tenantId;

    @ApiModelProperty(value = "Name of the Azure AD tenant", required = true)
    public final String name;

    @ApiModelProperty(value = "If true, indicates this tenant is the primary tenant", required = true)
    public final boolean isPrimaryTenant;

    /**
     * With NON_NULL, Jackson omits this key from the JSON body when the value is null, rather than
     * writing an explicit null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty("Application (client) ID")
    public final UUID clientId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty("Client secret for the application")
    public final String clientSecret;

    @ApiModelProperty("Date/time when the active directory was last synchronized")
    public final Date lastSync;

    public AzureADTenantResponse(UUID tenantId, String name, boolean isPrimaryTenant, UUID clientId, String clientSecret,
                                 Date lastSync) {
        this.tenantId = tenantId;
        this.name = name;
        this.isPrimaryTenant = isPrimaryTenant;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.lastSync = lastSync;
    }

    /**
     * Copies each field one to one except the client secret, which is never given back (null, so
     * left out of the body). lastSync passes through unchanged.
     */
    public static AzureADTenantResponse fromService(AzureADTenant tenant) {
        return new AzureADTenantResponse(tenant.tenantId, tenant.name, tenant.isPrimaryTenant, tenant.clientId, null, tenant.lastSync);
    }

    /**
     * Maps each element through the single-tenant overload and keeps the input order, so an empty
     * list gives an empty list; calling stream() on a null list throws NullPointerException.
     */
    public static List<AzureADTenantResponse> fromService(List<AzureADTenant> tenants) {
        return tenants.stream().map(AzureADTenantResponse::fromService).collect(Collectors.toList());
    }

}
