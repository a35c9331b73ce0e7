/*
 * Acts on one role's permissions within an application resource: GET renders them, POST adds
 * permissions, PUT replaces them, DELETE removes the role, and DELETE on a permission path removes
 * one permission. The resource and permissions fields are set by the locator that creates this
 * instance, and permissions is the named role's view within that resource. Each change is made in
 * memory and then written back with updateApplicationResource using resource.getOriginal(). Add
 * and replace check the requested names against the resource before editing, while the removals
 * report a missing role or permission as not found and skip the write.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;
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

@Api ( value="", description="Resource Role Permissions" )
@Produces ({"application/json", "application/xml"})
@Consumes ({"application/json", "application/xml"})
public class CategoryResourceRolePermissionsResource 
{
	// The resource holding the role; its original object is what gets written back after each
	// change.
	Resource         resource;
	// The role's permissions view; getName() supplies the role name used by the removals and their
	// error messages.
	RolePermissions  permissions;
	@Context CoreConnection conn;
	
	
	@GET
	@ApiOperation(
		value  = "Retrieve the permissions of a role on a resource",
		notes  = "Retrieves the permissions assigned to a role for the specified resource.",
		response = RolePermissions.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The permissions is rendered in the response body." )
		} )
	public Response get()
	{
		// Renders the permissions already set on this instance without calling the server.
		return Response.ok( permissions ).build();
	}
	
	
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@ApiOperation(
		value  = "Add permissions to a role",
		notes  = "Adds permissions from a specified resource to a role.",
		response = RolePermissions.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The permissions are added to the role. The permissions is rendered in the response body." )
		} )
	public Response add(
		@ApiParam( value="List of permissions to add.", required=true )
		@FormParam("permissions") List<String> permissions,
		@Context SecurityValidators vdtor
	)
		throws FMEServerException
	{
		// Checks the submitted names against the resource before this.permissions is touched;
		// "permissions" is the field name used in the validation report.
		vdtor.assertResourcePermissionsExist( resource, permissions, "permissions" );
		this.permissions.addPermissions( permissions );
		// Saving goes through resource.getOriginal(), not this.permissions, so the edit above must
		// show up in that original object to be stored.
		conn.updateApplicationResource( resource.getOriginal() );
		return Response.ok( this.permissions ).build();
	}
	
	
	@PUT
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@ApiOperation(
		value  = "Set permissions of a role on a resource",
		notes  = "Replaces the permissions of a role for the specified resource.",
		response = RolePermissions.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=409, message="Some or all of the specified permissions are invalid.", response=DependenciesResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The permissions are replaced for the role and rendered in the response body." )
		} )
	public Response replace(
		@ApiParam( value="New set of resource permissions.", required=true )
		@FormParam("permissions") List<String> permissions,
		@Context SecurityValidators vdtor
	)
		throws FMEServerException
	{
		vdtor.assertResourcePermissionsExist( resource, permissions, "permissions" );
		// Same checks and write as add, but the list goes through setPermissions, which the PUT
		// contract describes as replacing the role's permissions.
		this.permissions.setPermissions( permissions );
		conn.updateApplicationResource( resource.getOriginal() );
		return Response.ok( this.permissions ).build();
	}
	
	
	@DELETE
	@ApiOperation(
		value  = "Remove a role from a resource",
		notes  = "Removes a role from a resource."
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=204, message="Success.  The role is removed from the resource. The response body is empty." )
		} )
	public Response remove()
		throws FMEServerException
	{
		// removeRole returns false when the role is absent; that becomes a 404 and no update is
		// sent.
		if (!resource.removeRole( permissions.getName() ))
		{
			throw new NotFoundException(
				MessageFormat.format( "The resource role \"{0}\" was not found", permissions.getName() ),
				permissions.getName() );
		}
		
		conn.updateApplicationResource( resource.getOriginal() );
		return Response.noContent().build();
	}
	
	
	@Path( "/permissions/{permission}" )
	@DELETE
	@ApiOperation(
		value  = "Remove a permission from a resource role",
		notes  = "Removes a permission assigned to a role of a security resource."
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource or permission does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=204, message="Success.  The permission is removed from the role. The response body is empty." )
		} )
	public Response removePermission(
		@PathParam("permission")
		String sPermission )
		throws FMEServerException
	{
		// False covers both an unknown role and a permission the role lacks. The error id is only
		// the role name, so role "r" with permission "p" reports "r".
		if (!resource.removeRolePermission( permissions.getName(), sPermission ))
		{
			throw new NotFoundException(
				MessageFormat.format( "The resource role \"{0}\" or permission named \"{1}\" was not found", permissions.getName(), sPermission ),
				permissions.getName() );
		}
		
		// The write happens only after a removal succeeded.
		conn.updateApplicationResource( resource.getOriginal() );
		return Response.noContent().build();
	}
}
