/*
 * Serves the roles assigned to one application resource of a security category. GET lists them,
 * POST adds to them, PUT replaces them, and a per-role sub-path hands off to
 * CategoryResourceRolePermissionsResource. Every handler dereferences the package-private resource
 * field, so it must be set before a request reaches this class; nothing here reassigns it. Writes
 * validate the role names, change the wrapped resource, push its original object through the core
 * connection, then read the resource back from the core and render the fresh copy's roles. The
 * role locator also records the role on EntityFactory, whose create builds RolePermissions for
 * that role.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.AssignedRolesList;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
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
 * Roles assigned to an application resource of a security category.
 */
@Api(value = "", description = "Category Resource Roles")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class CategoryResourceRolesResource
{
	// PATH PARAMS ============================================================

	/**
	 * The messaged-up resource with permissions populated.
	 */
	Resource resource;

	// CONTEXT / INJECTION ====================================================

	@Context
	private ResourceContext context;

	/**
	 * Connection to the core.
	 */
	@Context
	private CoreConnection conn;


	// REST - ACTION METHODS ==================================================

	@ApiOperation(
			value = "Retrieve roles assigned to a resource",
			notes = "Retrieves the roles assigned to a resource.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or resource does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The assigned roles is rendered in the response body.") })
	@GET
	public Response list()
	{
		// Renders the roles held by the already loaded resource. No core call is made, so the
		// result is whatever the wrapped snapshot holds.
		return Response.ok( AssignedRolesList.create(resource.getRoles()) ).build();
	}

	@ApiOperation(
			value = "Assign roles to a resource",
			notes = "Assigns new roles to a resource.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or resource does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified roles do not exist.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The new roles are assigned and the complete set is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response add(
			@ApiParam(value = "Set of roles to assign to the resource.", required = true) 
			@FormParam("roles") 
			List<String> vsRoles,
			@Context SecurityValidators vdtor)
		throws FMEServerException
	{
		// Assert the roles exist.
		vdtor.assertRolesExist( vsRoles, "roles" );
		
		// Reached only after assertRolesExist returns, so a rejected role list leaves the wrapped
		// resource untouched.
		resource.addRoles( vsRoles );
		// The added roles exist only in memory until the original object behind the wrapper is
		// sent to the core here.
		conn.updateApplicationResource( resource.getOriginal() );
		
		// Re-reads the resource from the core by category and name and wraps it again. The
		// response then shows what the core stored rather than the local edit, at the cost of a
		// second core call per write.
		Resource newResource = Resource.wrap(
				conn, 
				conn.getApplicationResource(
						resource.getCategory(),
						resource.getName() ) );
		
		return Response.ok( AssignedRolesList.create(newResource.getRoles()) ).build();
	}
	
	@ApiOperation(
			value = "Set roles assigned to a resource",
			notes = "Replaces the roles assigned to a resource.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category or resource does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified roles do not exist.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The role assignments are replaced and is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@PUT
	public Response replace(
			@ApiParam(value = "Set of role names to assign to the resource.  Any roles currently assigned are replaced.", required = true) 
			@FormParam("roles") 
			List<String> vsRoles,
			@Context SecurityValidators vdtor)
		throws FMEServerException
	{
		// Assert the roles exist.
		vdtor.assertRolesExist( vsRoles, "roles" );
		
		// Same order as add: validate, change in memory, update the core, reload. Here setRoles is
		// given the complete new list instead of roles to add.
		resource.setRoles( vsRoles );
		conn.updateApplicationResource( resource.getOriginal() );
		
		// As in add, the reload after the update makes the rendered roles reflect the core's
		// stored state.
		Resource newResource = Resource.wrap(
				conn, 
				conn.getApplicationResource(
						resource.getCategory(),
						resource.getName() ) );
		
		return Response.ok( AssignedRolesList.create(newResource.getRoles()) ).build();
	}
	
	// SUB RESOURCES ==========================================================

	@ApiOperation(
			value = "Resource Role Permissions",
			response = CategoryResourceRolePermissionsResource.class)
	@Path("/{role}")
	public CategoryResourceRolePermissionsResource permissions(
			@ApiParam("The name of the role to work with")
			@PathParam("role") String sRole)
	{
		// The local name resource shadows the field, so this.resource is the loaded resource and
		// resource is the new sub-resource. getResource returns a container-built instance, so its
		// @Context fields are injected.
		CategoryResourceRolePermissionsResource resource = 
					context.getResource( CategoryResourceRolePermissionsResource.class );
		resource.resource = this.resource;
		
		// Prime the REST node with the current (snapshot) permissions.
		resource.permissions = this.resource.getRolePermissions( sRole );
		// A null result means the resource holds no entry for this role, and it becomes a 404. For
		// example, role "viewer" on resource "jobs" gives the message: No such role "viewer" in
		// the jobs resource.
		if( resource.permissions == null )
		{
			throw new NotFoundException(
					MessageFormat.format(
							"No such role \"{0}\" in the {1} resource",
							sRole,
							this.resource.getName() ),
					sRole );
		}
		
		// Provide the role to our local entity factory.
		EntityFactory factory = context.getResource( EntityFactory.class );
		// Stores the role on EntityFactory so that its create, when asked for a RolePermissions,
		// builds one for this role.
		factory.role = sRole;
		
		// Jersey continues matching the rest of the path against the returned sub-resource.
		return resource;
	}
}
