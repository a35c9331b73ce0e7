/*
 * Serves one role's permissions on a security category. It can read them, add, replace, remove a
 * single permission, or remove the role from the category. CategoryRolesResource.permissions fills
 * both fields and throws a 404 when the role has no entry, so permissions is non-null in every
 * handler. Each write edits the in-memory Category or RolePermissions bean, then sends
 * category.acquireIFMECategory() to conn.updateCategory. Add and replace first check the submitted
 * permission names against the category.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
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

@Api(value="", description="Category Role Permissions")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CategoryRolePermissionsResource
{
    // The category the role belongs to, set by the locator. Every write persists this object.
    Category        category;
    // The role's entry within that category. getName() gives the role name used by remove and in
    // the error messages.
    RolePermissions   permissions;
    
    // Injected per request; it is the only place category changes are written to the server.
    @Context CoreConnection conn;
    
    
    
    
    
    
    
    
    
    
    
    @ApiOperation(value="Retrieve role permissions on a category", response=RolePermissions.class, notes = "Retrieves all permissions of a role assigned to a specified category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or role does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=200, message="Success.  The permissions are rendered in the response body.")
                    }
                    )
    @GET
    public Response get()
    {
        // Returns the bean the locator looked up; no server call is made.
        return Response.ok(permissions).build();
    }
    
    
    
    
    
    
    
    
    @ApiOperation(value = "Add role permissions", notes = "Adds permissions to a role assigned to a specified category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or role does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permissions are added to the role.")
                    }
                    )
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response add( @FormParam("permissions") @ApiParam(value="List of permissions to add to the role.", required=true) List<String> permissions,
                         @Context SecurityValidators vdtor ) throws FMEServerException
    {
        // The check against the category comes before the bean is touched, so the names are
        // validated before anything changes.
        vdtor.assertCategoryPermissionsExist(category, permissions, "permissions");
        // The parameter shadows the field, hence this. The new permissions are added to those
        // already held.
        this.permissions.addPermissions(permissions);
        // Persisted after the edit, so the category sent carries the added permissions.
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    
    
    @ApiOperation(value  = "Replace role permissions on a category", 
                   notes = "Replaces the permissions of a role assigned to a specified category.")
        @ApiResponses(
            value = { 
                @ApiResponse(code=404, message="The security category or role does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permissions are replaced for the role.")
                    }
                    )
    @PUT
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response replace(@FormParam("permissions") @ApiParam(value="New set of permissions to assign to the role.  Any existing permissions are replaced.", required=true) List<String> permissions,
                            @Context SecurityValidators vdtor) throws FMEServerException
    {
        // Same check as add, applied before the whole set is replaced.
        vdtor.assertCategoryPermissionsExist(category, permissions, "permissions");
        // Replaces the role's set with exactly the submitted list.
        this.permissions.setPermissions(permissions);
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    @ApiOperation(value = "Remove a role from a category", notes = "Removes a role from a security category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or role does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=204, message="Success.  The role was removed. The response body is empty.")
                    }
                    )
    @DELETE
    public Response remove() throws FMEServerException
    {
        // False means the category has no such role. That becomes a 404 naming the role, and the
        // write is skipped.
        if ( !category.removeRole(permissions.getName()) )
            throw new NotFoundException(MessageFormat.format("The specified role \"{0}\" was not found", permissions.getName()), permissions.getName());
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    
    @ApiOperation(value = "Remove a permission from a category role", notes = "Removes a permission assigned to a role of a security category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or permission does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=204, message="Success.  The permission is removed from the role. The response body is empty.")
                    }
                    )
    @DELETE
    @Path("/permissions/{permission}")
    public Response removePermission(@PathParam("permission") String sPermission) throws FMEServerException
    {
        // Unlike the resource-level variant, removal is made on the RolePermissions bean itself.
        // False means the permission was not held and gives a 404 before any write. Example:
        // removing read from a role without it throws with the role name as the second argument.
        if ( !permissions.removePermission(sPermission) )
            throw new NotFoundException(MessageFormat.format("The role \"{0}\" or permission named \"{1}\" was not found", permissions.getName(), sPermission), permissions.getName());
        // Runs only on success, after the bean has changed.
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
}
