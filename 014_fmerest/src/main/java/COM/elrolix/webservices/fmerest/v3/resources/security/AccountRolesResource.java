/*
 * Serves the role assignments of a single account: listing them, adding to them, replacing them
 * and removing one. Every handler works on the `account` bean, which must already be set when a
 * request arrives. The three write handlers change the bean first and then send `account.original`
 * to the server through `conn.updateUserAccount`. The server only sees a change after that call. A
 * request that fails validation or lookup throws before the update, so nothing is written.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.AssignedRolesList;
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

@Api(value="", description="User Account Role Assignments")
@Produces({"application/json"})
@Consumes({"application/json"})
public class AccountRolesResource {

	// Injected by the JAX-RS container for each request; all three write handlers persist through
	// it.
	@Context CoreConnection conn;
	// Not injected, so it must be assigned before any handler runs, or every method fails with a
	// NullPointerException.
	Account account;
	
    @ApiOperation(
        value = "Retrieve roles assigned to an account.",
        notes = "Retrieves all roles assigned to an account.",
        response = String.class,
        responseContainer = "List")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The set of assigned roles is rendered in the response body.")
        })
	@GET
	public Response list() {
		// Reads the roles from the bean as it was loaded and makes no server call, so the list
		// shows the account's state when the bean was built.
		return Response.ok(AssignedRolesList.create(account.getRoles())).build();
	}
	
    @ApiOperation(
        value = "Assign roles to an account",
        notes = "Assigns roles to an account.")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 409, message = "Some or all of the specified roles do not exist.", response = DependenciesResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The roles are assigned.")
        })
    @Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@POST
	public Response add(
			@FormParam("roles") @ApiParam(value="List of roles to assign to the account.", required=true) List<String> vsRoles,
			@Context SecurityValidators vdtor
			) throws FMEServerException {
		// Runs before the bean is touched, so a request that names an unknown role stops with
		// nothing changed; "roles" is the field name reported in the error.
		vdtor.assertRolesExist(vsRoles, "roles");
		// Merges the given roles into those already assigned; the PUT handler below replaces them
		// instead.
		account.addRoles(vsRoles);
		// Changes made to the bean take effect on the server only once the wrapped original
		// account is sent here.
		conn.updateUserAccount(account.original);
		return Response.noContent().build();
	}
	
    @ApiOperation(
        value = "Replace the roles assigned to an account",
        notes = "Replaces all of the roles that are assigned to an account with new roles.")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 409, message = "Some or all of the specified roles do not exist.", response = DependenciesResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The roles are replaced.")
        })
    @Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@PUT
	public Response replace(
			@FormParam("roles") @ApiParam(value="The new list of roles to assign to the account.", required=true) List<String> vsRoles,
			@Context SecurityValidators vdtor
			) throws FMEServerException {
		
		vdtor.assertRolesExist(vsRoles, "roles");

		// Replaces the whole assignment with the validated list instead of adding to it.
		account.setRoles(vsRoles);
		conn.updateUserAccount(account.original);
		return Response.noContent().build();
	}

    @ApiOperation(
        value = "Remove a role assignment from an account",
        notes = "Removes the assignment of a role from an account.")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "The account does not exist or the role is not assigned to it.", response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The role assignment was removed. The response body is empty.")
        })
	@DELETE
    @Path("/{role}")
	public Response remove(
			@ApiParam("Name of the role to remove from the account.") @PathParam("role") String sRole
			) throws FMEServerException {
		// `removeRole` returns false when the role is not among the account's roles; the exception
		// is thrown before the update call, so the stored account stays unchanged.
		if (!account.removeRole(sRole)) {
			throw new NotFoundException(MessageFormat.format("The role \"{0}\" does not exist", sRole), sRole);
		}
		// Saves the bean, which has already lost the role.
		conn.updateUserAccount(account.original);
		return Response.noContent().build();
	}
	
}
