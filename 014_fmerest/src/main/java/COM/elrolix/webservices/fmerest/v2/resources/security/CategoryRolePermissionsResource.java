/*
 * Handles the permissions of one role on a security category. GET renders them, POST adds, PUT
 * replaces, DELETE removes the role from the category, and DELETE on permissions/{permission}
 * removes a single permission. The category and the role's RolePermissions must be set before a
 * request arrives, because the handlers read them. Each change is made on the in-memory objects
 * first, and then the whole category is pushed through updateCategory via acquireIFMECategory.
 * Responses render the local permissions object, not a copy read back from the core.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityValidators;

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

/**
 * Permissions of a role assigned to a security category.
 */
@Api(value = "", description = "Category Role Permissions")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class CategoryRolePermissionsResource
{
	// PATH PARAMS ============================================================

	/**
	 * The originating category. 
	 */
	Category category;
	
	/**
	 * The permissions of the role being worked with.
	 */
	RolePermissions permissions;
	
	// CONTEXT / INJECTION ====================================================

	@Context 
	CoreConnection conn;
	
	// REST / SWAGGER =========================================================
	
	@ApiOperation(
			value = "Retrieve role permissions on a category",
			notes = "Retrieves all permissions of a role assigned to a specified category.",
			response = RolePermissions.class)
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or role does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The permissions is rendered in the response body.") })
	@GET
	public Response get()
	{
		// Renders the permissions snapshot taken when the role was resolved. No core call is made.
		return Response.ok( permissions ).build();
	}

	@ApiOperation(
			value = "Add role permissions",
			notes = "Adds new permissions to a role assigned to a specified category.",
			response = RolePermissions.class)
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or role does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified permissions are invalid.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The permissions are added to the role.  The complete set of permissions is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response add( 
			@ApiParam(value="List of permissions to add to the role.", required=true)
			@FormParam("permissions") 
			List<String> permissions,
			@Context SecurityValidators vdtor)
		throws FMEServerException
	{
		// Assert the permissions exist.
		vdtor.assertCategoryPermissionsExist( category, permissions, "permissions" );
		
		// The parameter shadows the field, hence this.permissions. Validation runs first, so
		// nothing changes in memory unless assertCategoryPermissionsExist returns.
		this.permissions.addPermissions( permissions );
		// The edit is saved by sending the whole category, not the permissions object on its own.
		conn.updateCategory( category.acquireIFMECategory() );
		// Renders the local permissions after the update, without re-reading the category from the
		// core.
		return Response.ok( this.permissions ).build();
	}
	
	@ApiOperation(
			value = "Replace role permissions on a category",
			notes = "Replaces the permissions of a role assigned to a specified category.",
			response = RolePermissions.class)
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or role does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified permissions are invalid.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The permissions are replaced for the role and is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@PUT
	public Response replace( 
			@ApiParam(value="New set of permissions to assign to the role.  Any existing permissions are replaced.", required=true) 
			@FormParam("permissions") 
			List<String> permissions,
			@Context SecurityValidators vdtor )
		throws FMEServerException
	{
		// Assert the permissions exist.
		vdtor.assertCategoryPermissionsExist( category, permissions, "permissions" );
		
		// Same order as add: validate, change in memory, then push the whole category. Here
		// setPermissions takes the full new list.
		this.permissions.setPermissions( permissions );
		conn.updateCategory( category.acquireIFMECategory() );
		return Response.ok( this.permissions ).build();
	}
	
	@ApiOperation(
			value = "Remove a role from a category",
			notes = "Removes a role from a security category.")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or role does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 204,
					message = "Success.  The role was removed. The response body is empty.") })
	@DELETE
	public Response remove()
		throws FMEServerException
	{
		// Remove the role from the category.
		if( category.removeRole( permissions.getName() ) )
		{
			// The core is written only when removeRole reports a change, so a miss costs no update
			// call.
			conn.updateCategory( category.acquireIFMECategory() );
			// Returns 204 with an empty body, as documented for this operation.
			return Response.noContent().build();
		}
		else
		{
			// A false result from removeRole becomes a 404 carrying the role name.
			throw new NotFoundException(
					MessageFormat.format( "The specified role \"{0}\" was not found", permissions.getName() ),
					permissions.getName() );
		}
	}
	
	@ApiOperation(
			value = "Remove a permission from a category role",
			notes = "Removes a permission assigned to a role of a security category.")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or permission does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 204,
					message = "Success.  The permission is removed from the role. The response body is empty.") })
	@DELETE
	@Path("/permissions/{permission}")
	public Response removePermission(@PathParam("permission") String sPermission)
		throws FMEServerException
	{
		// Remove the single permission from the role.
		if( permissions.removePermission( sPermission ) )
		{
			// As with remove, updateCategory runs only when removePermission returns true.
			conn.updateCategory( category.acquireIFMECategory() );
			return Response.noContent().build();
		}
		else
		{
			// The message names both the role and the permission, while the second argument passed
			// is the role name, not the permission.
			throw new NotFoundException(
					MessageFormat.format( "The role \"{0}\" or permission named \"{1}\" was not found", 
							permissions.getName(), sPermission ),
					permissions.getName() );
		}
	}
}
