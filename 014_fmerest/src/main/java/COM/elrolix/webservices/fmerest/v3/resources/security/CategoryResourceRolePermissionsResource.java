/*
 * Serves one role's permission set on one application resource as a JAX-RS sub-resource. It can
 * read the set, add to it, replace it, remove single permissions, or drop the role from the
 * resource. CategoryResourceRolesResource.permissions fills both fields before any handler runs,
 * and it throws a 404 when the role has no entry, so permissions is non-null in every handler.
 * Each write first edits the in-memory Resource or RolePermissions bean, then sends the whole
 * resource back with conn.updateApplicationResource(resource.getOriginal()). Add and replace also
 * check the submitted names against the resource before the edit.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Resource Role Permissions")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CategoryResourceRolePermissionsResource
{
    // The resource the role belongs to. It is not injected; it is package-private so the locator
    // in this package can assign it directly.
    Resource        resource;
    // The role's permission entry on that resource, looked up by role name in the locator. Its
    // getName() supplies the role name that the delete handlers and error messages use.
    RolePermissions   permissions;
    
    // Per-request server connection injected by the framework. It is the only path by which edits
    // here reach the server.
    @Context CoreConnection conn;
    
    
    @ApiOperation(value="Retrieve the permissions of a role on a resource", response=RolePermissions.class, notes = "Retrieves the permissions assigned to a specified role for a specified resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=200, message="Success.  The permissions are rendered in the response body.")
                    }
                    )
    @GET
    public Response get()
    {
        // Returns the bean the locator handed over as it is; no server call is made.
        return Response.ok(permissions).build();
    }
    
    
    
    @ApiOperation(value = "Add permissions to a role", notes = "Adds permissions from a specified resource to a role.")
        @ApiResponses(
            value = { 
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permissions are added to the role.")
                    }
                    )
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response add( @FormParam("permissions") @ApiParam(value="List of permissions to add.", required=true) List<String> permissions,
                         @Context SecurityValidators vdtor ) throws FMEServerException
    {
        // Validation against this resource runs before the bean is touched, so nothing is changed
        // ahead of the check.
        vdtor.assertResourcePermissionsExist(resource, permissions, "permissions");
        // this. is needed because the parameter of the same name shadows the field. The submitted
        // permissions are added to those the role already holds.
        this.permissions.addPermissions(permissions);
        // The write-back follows the in-memory edit, so the resource sent carries the change.
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    
    
    @ApiOperation(value  = "Replace permissions of a role on a resource",
                   notes = "Replaces the permissions of a role for the specified resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permissions are replaced for the role.")
                    }
                    )
    @PUT
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response replace(@FormParam("permissions") @ApiParam(value="New set of resource permissions.", required=true) List<String> permissions,
                            @Context SecurityValidators vdtor) throws FMEServerException
    {
        // Same check as add, applied before the existing set is replaced.
        vdtor.assertResourcePermissionsExist(resource, permissions, "permissions");
        // Replaces rather than adds: permissions left out of the submitted list no longer belong
        // to the role.
        this.permissions.setPermissions(permissions);
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    @ApiOperation(value = "Remove a role from a resource", notes = "Removes a role from a resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=204, message="Success.  The role is removed from the resource. The response body is empty.")
                    }
                    )
    @DELETE
    public Response remove() throws FMEServerException
    {
        // removeRole reports through its return value. False means the role was not on the
        // resource, and that becomes a 404 carrying the role name. The write-back runs only when
        // the removal succeeded.
        if ( !resource.removeRole(permissions.getName()) )
            throw new NotFoundException(MessageFormat.format("The resource role \"{0}\" was not found", permissions.getName()), permissions.getName());
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    @ApiOperation(value = "Remove a permission", notes = "Removes a permission assigned to a role.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource or permission does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permission is removed from the role. The response body is empty.")
                    }
                    )
    @DELETE
    @Path("/permissions/{permission}")
    public Response removePermission( @PathParam("permission") String sPermission ) throws FMEServerException
    {
        // Removal goes through the Resource, passing the role name and the permission, rather than
        // through the RolePermissions bean. A false result, whether the role or the permission is
        // missing, becomes a 404 and skips the write.
        if ( !resource.removeRolePermission(permissions.getName(), sPermission) )
            throw new NotFoundException(MessageFormat.format("The resource role \"{0}\" or permission named \"{1}\" was not found", permissions.getName(), sPermission), permissions.getName());
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
}
