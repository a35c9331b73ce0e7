/*
 * Manages the role list of one user account that AccountResource.roles has already loaded into the
 * account field. Each change edits the Account bean in memory, then writes its original back with
 * CoreConnection.updateUserAccount. list shows the in-memory roles, while replace reads the
 * account from the server again to build its answer. Role names given to add and replace are
 * checked by SecurityValidators before anything changes.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.AssignedRolesList;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.Collection;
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
import javax.ws.rs.core.Response;

@Api( value = "", description = "User Account Role Assignments" )
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class AccountRolesResource
{
	/**
	 * Lists the roles assigned to this account.
	 * 
	 */
	@ApiOperation( value = "Retrieve roles assigned to a user account.",
			   notes    = "Retrieves all roles assigned to a user account.",
			   response = String.class,
			   responseContainer = "List" )
	@ApiResponses({
		// A missing account is caught when AccountResource.roles loads it, before any method here
		// is reached.
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 200, message = "Success.  The set of assigned roles is rendered in the response body." )
	})
	@GET
	public Response list()
		{ return Response.ok( AssignedRolesList.create( account.getRoles() ) ).build(); }
	
	/**
	 * Adds the specified roles to this account.
	 * 
	 */
	@ApiOperation( value = "Assign roles to a user account",
			   notes    = "Assigns roles to a user account.",
			   response = String.class,
			   responseContainer = "List" )
	@ApiResponses({
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 409, message = "Some or all of the specified roles do not exist.", response = DependenciesResponseNode.class ),
		@ApiResponse( code = 200, message = "Success.  The roles are assigned and the complete set of assigned roles is rendered in the response body." )
	})
	@Consumes( "application/x-www-form-urlencoded" )
	@POST
	public Response add( @ApiParam( value = "List of roles to assign to the account.", required = true ) @FormParam( "roles" ) List<String> vsRoles,
	                     @Context SecurityValidators vdtor
	) throws FMEServerException
	{
		// Checking first makes an unknown role fail the whole request, reported against the
		// "roles" field, before the account is touched.
		vdtor.assertRolesExist( vsRoles, "roles" );
		// Roles are added to the in-memory bean only; nothing reaches the server until the update
		// below.
		account.addRoles( vsRoles );
		conn.updateUserAccount( account.original );
		// The response lists the in-memory roles after the addition, not a fresh read from the
		// server.
		return list();
	}
	
	/**
	 * Replaces the roles of this account.
	 * 
	 */
	@ApiOperation( value = "Replace the roles assigned to a user account",
			   notes    = "Replaces all of the roles that are assigned to a user account with new roles.",
			   response = String.class,
			   responseContainer = "List" )
	@ApiResponses({
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 409, message = "Some or all of the specified roles do not exist.", response = DependenciesResponseNode.class ),
		@ApiResponse( code = 200, message = "Success.  The roles are replaced and the complete set of assigned roles is rendered in the response body." )
	})
	@Consumes( "application/x-www-form-urlencoded" )
	@PUT
	public Response replace( @ApiParam( value = "The new list of roles to assign to the account.", required = true ) @FormParam( "roles" ) List<String> vsRoles,
	                         @Context SecurityValidators vdtor
	) throws FMEServerException
    {
		// As in add, validation comes before any change, so a 409 leaves the stored roles as they
		// were.
		vdtor.assertRolesExist( vsRoles, "roles" );
		// The in-memory role set is replaced; the update below writes it.
		account.setRoles( vsRoles );
		conn.updateUserAccount( account.original );
		// Unlike add, the response comes from reading the account from the server again, so it
		// shows the roles as stored.
		return Response.ok( AssignedRolesList.create( acquireAccountRoles() ) ).build();
    }
	
	/**
	 * Removes the specified role from this account.
	 * 
	 */
	@ApiOperation( value = "Remove a role assignment from a user account",
			   notes = "Removes the assignment of a role from a user account." )
	@ApiResponses({
		@ApiResponse( code = 404, message = "The account does not exist or the role is not assigned to it.", response = BaseResponseNode.class ),
		@ApiResponse( code = 204, message = "Success.  The role assignment was removed. The response body is empty." )
	})
	@DELETE
	@Path( "/{role}" )
	public Response remove( @ApiParam( "Name of the role to remove from the user account." ) @PathParam( "role" ) String sRole 
	) throws FMEServerException
	{
		// A false from removeRole means the role was not assigned; this is reported as 404 with
		// the role name.
		if( !account.removeRole( sRole ) ) 
			throw new NotFoundException(
					MessageFormat.format( kPhraseRoleNotFound, sRole ),
					sRole
			);
		// The account is written back only after a successful removal.
		conn.updateUserAccount( account.original );
		return Response.noContent().build();
	}
	
//	====	HELPER METHODS	====
	
	private Collection<String> acquireAccountRoles() throws FMEServerException
		{ return Account.create( conn.getUserAccount( account.getName() ) ).getRoles(); }
	
//	====	CLASS CONSTANTS	====
	
	/*
	 * standard phrases
	 */
	private static final String kPhraseRoleNotFound = "The security role \"{0}\" does not exist";
	
//	====	SUBRESOURCE DATA	====
	
	Account account;
	
//	====	INSTANCE DATA	====
	
	@Context CoreConnection conn;
}
