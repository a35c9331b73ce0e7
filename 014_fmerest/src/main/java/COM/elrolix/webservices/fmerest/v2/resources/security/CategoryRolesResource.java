/*
 * Serves the roles assigned to a security category. GET lists them, POST adds and PUT replaces
 * them, and a per-role sub-path returns a CategoryRolePermissionsResource. The category field must
 * be set before a request reaches this class, since every handler reads it. Writes validate the
 * role names, change the category in memory, push it to the core with updateCategory and then
 * reuse list. The response therefore shows the local category rather than a copy read back from
 * the core. The role locator also records the role on EntityFactory for building RolePermissions.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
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
 * Roles assigned to a security category.
 */
@Api(value = "", description = "Assigned Roles")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class CategoryRolesResource
{
	// PATH PARAMS ============================================================

	Category category;
	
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
			value = "Retrieve roles assigned to a category",
			notes = "Retrieves a list of roles assigned to a category.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The category roles is rendered in the response body.") })
	@GET
	public Response list()
	{
		// Builds the list from the category already held, with no core call.
		return Response.ok( AssignedRolesList.create(category.getRoles()) ).build();
	}
	
	@ApiOperation(
			value = "Assign roles to a category",
			notes = "Assigns new roles to a security category.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified roles do not exist.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The roles are assigned and the complete set of roles is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response add(
			@ApiParam(value = "Set of role names to assign to the category.", required = true) 
			@FormParam("roles") 
			List<String> vsRoles,
			@Context SecurityValidators vdtor)
		throws FMEServerException
	{
		// Assert the roles exist.
		vdtor.assertRolesExist( vsRoles, "roles" );
		
		// Reached only after assertRolesExist returns, so a rejected list leaves the category
		// unchanged.
		category.addRoles( vsRoles );
		// acquireIFMECategory supplies the object the core update takes. Until this call the
		// change exists only in memory.
		conn.updateCategory( category.acquireIFMECategory() );
		
		// Reuses list, so the rendered roles are the in-memory set after the update, not a reload
		// from the core.
		return list();
	}
	
	@ApiOperation(
			value = "Set roles assigned to a category",
			notes = "Replaces the roles assigned to a security category.",
			response = String.class,
			responseContainer = "List")
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 409,
					message = "Some or all of the specified roles do not exist.",
					response = DependenciesResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The roles are replaced and is rendered in the response body.") })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@PUT
	public Response replace(
			@ApiParam(value = "Set of role names to assign to the category.  Any currently assigned roles are replaced.", required = true) 
			@FormParam("roles") 
			List<String> vsRoles,
			@Context SecurityValidators vdtor)
		throws FMEServerException
	{
		// Assert the roles exist.
		vdtor.assertRolesExist( vsRoles, "roles" );
		
		// Same order as add, but setRoles receives the complete new list.
		category.setRoles( vsRoles );
		conn.updateCategory( category.acquireIFMECategory() );
		
		return list();
	}
	
	// SUB RESOURCES ==========================================================

	@ApiOperation(
			value = "Category Role Permissions",
			response = CategoryRolePermissionsResource.class)
	@ApiResponses(
			@ApiResponse(
					code = 404,
					message = "Success.  The role permissions do not exist.",
					response = ResourceCentricResponseNode.class ) )
	@Path("/{role}")
	public CategoryRolePermissionsResource permissions(
			@ApiParam("The name of the role to work with")
			@PathParam("role") String sRole)
	{
		// getResource yields a container-built instance whose @Context fields, including conn, are
		// injected.
		CategoryRolePermissionsResource resource = 
					context.getResource( CategoryRolePermissionsResource.class );
		// The sub-resource shares this category object, so its changes, such as removeRole, act on
		// the same instance it later pushes to the core.
		resource.category = this.category;
		
		// Prime the REST node with the current (non-managed) entity.
		resource.permissions = category.getRolePermissions( sRole );
		// A null from getRolePermissions means the role has no permissions entry on this category,
		// and it becomes a 404 naming the role.
		if( resource.permissions == null )
		{
			throw new NotFoundException(
				MessageFormat.format(
						"The permissions for role \"{0}\" do not exist",
						sRole ),
						sRole );
		}
		
		// Provide the role to our local entity factory.
		EntityFactory factory = context.getResource( EntityFactory.class );
		// Lets EntityFactory.create build a RolePermissions for this role.
		factory.role = sRole;
		
		// Matching of the remaining path continues on the returned resource.
		return resource;
	}
}
