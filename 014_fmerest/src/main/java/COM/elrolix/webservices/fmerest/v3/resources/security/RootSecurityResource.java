/*
 * Serves the /security REST root. Sub-paths for accounts, roles, categories and LDAP servers go to
 * sub-resource objects, and three requests are answered here. Each service method first checks its
 * required inputs through the injected SecurityValidators, whose assertValid stops the request
 * before any server call when a check fails. It then calls the per-request CoreConnection and
 * wraps the result in a Response. Sub-resources are fetched from the ResourceContext rather than
 * built with new, so that the framework injects their own context fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.PermissionList;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/security")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@Api(value = "/security", description = "FME Server Security", position = 13)
public class RootSecurityResource {
    // Injected by Jersey into each resource instance. Every locator below depends on it, so an
    // instance created with new leaves it null.
    @Context
    private ResourceContext context_;

    /////////////////////////////////////////////////////////////////////////////
    // Sub Resources
    /////////////////////////////////////////////////////////////////////////////
    @ApiOperation(value = "Account Management", response = AccountsResource.class)
    @Path("/accounts")
    public AccountsResource accounts() {
        // Sub-resource locator: it has no HTTP method annotation, so Jersey matches the rest of
        // the path against the returned object.
        return context_.getResource(AccountsResource.class);
    }

    @ApiOperation(value = "Role Management", response = RolesResource.class)
    @Path("/roles")
    public RolesResource roles() {
        return context_.getResource(RolesResource.class);

    }

    @ApiOperation(value = "Security Categories", response = CategoriesResource.class)
    @Path("/categories")
    public CategoriesResource categories() {
        return context_.getResource(CategoriesResource.class);
    }

    @ApiOperation(value = "LDAP Server Management", response = LdapServersResource.class)
    @Path("/ldap/servers")
    public LdapServersResource ldap() {
        return context_.getResource(LdapServersResource.class);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Services
    /////////////////////////////////////////////////////////////////////////////

    @GET
    @Path("/ispermitted")
    public Response get(@QueryParam("permissionName") String permissionName,
                        @QueryParam("permissionType") SecurityConstants.PermissionType permissionType,
                        @QueryParam("categoryName") String categoryName,
                        @QueryParam("resourceName") String resourceName,
                        @Context SecurityValidators vdtor,
                        @Context CoreConnection conn) throws FMEServerException {
        // permissionName and permissionType must be present. categoryName and resourceName are
        // optional and are passed on even when null, which HashMap accepts as values.
        vdtor
                .required("permissionName", permissionName)
                .required("permissionType", permissionType)
                .assertValid();

        Map<String, String> directives = new HashMap<String, String>();
        // The enum becomes the server's directive string, e.g. RESOURCE becomes "RESOURCE".
        directives.put("PERMISSION_TYPE", SecurityConstants.translatePermissionType(permissionType));
        directives.put("CATEGORY", categoryName);
        directives.put("RESOURCE_NAME", resourceName);

        // The server's answer is wrapped in a FieldContainer, so the JSON body is an object rather
        // than a bare value.
        return Response.ok(FieldContainer.of(conn.isPermitted(permissionName, directives))).build();
    }

    @GET
    @Path("/categorypermissions")
    public Response permissions(@Context CoreConnection conn) throws FMEServerException {
        // Asks for permissions with the PERMISSION_TYPE and CATEGORY directive keys, and
        // PermissionList.create resolves the result against the same connection.
        Map<String, String> directives = Util.map(new String[]{"PERMISSION_TYPE", "CATEGORY"});

        return Response.ok(PermissionList.create(conn, conn.getPermissions(directives))).build();
    }

    @Path("/passwordChangeNeeded")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response forcePasswordChange(@FormParam("passwordChangeNeeded")
                                        @ApiParam(value = "Whether or not all users need to change their passwords on next login.", required = true)
                                        Boolean passwordChangeNeeded,
                                        @Context SecurityValidators vdtor,
                                        @Context CoreConnection conn) throws FMEServerException {
        // The flag is a boxed Boolean, so an absent field arrives as null, and this check rejects
        // it before the server call.
        vdtor.required("passwordChangeNeeded", passwordChangeNeeded).assertValid();
        // Applies one value to every user account at once. The response has no body (204).
        conn.updateAllUserAccountPasswordChangeNeeded(passwordChangeNeeded);
        return Response.noContent().build();
    }
}
