/*
 * Root of the /security API. Four methods are sub-resource locators that hand accounts, roles,
 * categories and LDAP servers to container-built resource classes. Two GET endpoints query the
 * connection directly: one asks whether a named permission is granted for a category or resource,
 * and the other lists category permissions.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import static COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.translatePermissionType;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.PermissionType;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.PermissionList;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/security")
@Produces(MediaType.APPLICATION_JSON) @Consumes(MediaType.APPLICATION_JSON)
@Api(value="/security", description="FME Server Security", position=11)
public class RootSecurityResource {

    @Context private ResourceContext context_;
    @Context private CoreConnection conn_;

    /**
     * Each locator only returns an instance; the remaining path and the HTTP method are resolved
     * on the returned class.
     */
    @ApiOperation(value="Account Management", response=AccountsResource.class)
    @Path("/accounts")
    public AccountsResource accounts() {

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

    @ApiOperation(value="LDAP Server Management", response=LdapServersResource.class)
    @Path("/ldap/servers")
    public LdapServersResource ldap() {

        return context_.getResource(LdapServersResource.class);
    }


    @GET
    @Path("/ispermitted")
    public Response get(@QueryParam("permissionName") String permissionName,
                        @QueryParam("permissionType") PermissionType permissionType,
                        @QueryParam("categoryName") String categoryName,
                        @QueryParam("resourceName") String resourceName,
                        @Context SecurityValidators vdtor) throws FMEServerException {

        // permissionType must pass validation before the translation, since
        // translatePermissionType switches on it and would throw NullPointerException for null.
        // categoryName and resourceName are optional.
        vdtor.required("permissionName", permissionName).required("permissionType", permissionType)
             .assertValid();

        // Absent category or resource names are stored as null values, which HashMap allows. For
        // example, ?permissionName=x&permissionType=CATEGORY&categoryName=c gives
        // {PERMISSION_TYPE=CATEGORY, CATEGORY=c, RESOURCE_NAME=null}.
        Map<String, String> directives = new HashMap<>();
        directives.put("PERMISSION_TYPE", translatePermissionType(permissionType));
        directives.put("CATEGORY", categoryName);
        directives.put("RESOURCE_NAME", resourceName);

        // The connection's answer for this name and these directives becomes the single value of a
        // FieldContainer in the response body.
        return Response.ok(FieldContainer.of(conn_.isPermitted(permissionName, directives))).build();
    }


    @GET
    @Path("/categorypermissions")
    public Response permissions() throws FMEServerException {

        // key/value pair: PERMISSION_TYPE -> CATEGORY
        Map<String, String> directives = Util.map(new String[]{"PERMISSION_TYPE", "CATEGORY"});

        // PermissionList receives the connection itself as well as the permissions fetched with
        // the fixed directive map.
        return Response.ok(PermissionList.create(conn_, conn_.getPermissions(directives))).build();
    }

}
