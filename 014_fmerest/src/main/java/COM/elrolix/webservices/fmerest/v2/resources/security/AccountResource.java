/*
 * Handles the REST operations on one user account, whose name must be in the package-private name
 * field before any method runs. Reads go through acquireAccount, which fetches the account from
 * the server once and keeps it in account; a missing account becomes a NotFoundException. put
 * rebuilds the account from form fields, validates it and writes it back. remove and
 * updatePassword act on the server directly and judge failure by their boolean result, while roles
 * hands the loaded account to an AccountRolesResource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Account;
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
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api( value = "", description = "Individual Account Management" )
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class AccountResource
{
	/**
	 * Retrieves this account.
	 * 
	 */
	@ApiOperation( value = "Retrieve an account",
			   notes   = "Retrieves information about an account.",
			   response = Account.class )
	@ApiResponses({
		// Raised by acquireAccount when the server returns no account.
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 200, message = "Success.  The account is rendered in the response body." )
	})
	@GET
	public Response get() throws FMEServerException
		{ return Response.ok( acquireAccount() ).build(); }
	
	/**
	 * Updates this account.
	 * 
	 */
	@ApiOperation( value = "Replace an account",
			   notes   = "Completely replaces an existing user account with new metadata.",
			   response = Account.class )
	@ApiResponses({
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class ),
		@ApiResponse( code = 200, message = "Success.  The account was replaced and is rendered in the response body." )
	})
	@Consumes( "application/x-www-form-urlencoded" )
	@PUT
	public Response put( @ApiParam( value = "Name of the account being replaced, must match 'account'." ) @FormParam( "name" ) String sName,
	                     @ApiParam( value = "Full name of the account user." ) @FormParam( "fullName" ) String sFullName,
	                   @ApiParam( value = "New password for the account." ) @FormParam( "password" ) String sPassword,
	                     @ApiParam( value = "New set of roles to assign to the account." )@FormParam( "roles" ) List<String> vsRoles,
	                   @Context SecurityValidators vdtor ) throws FMEServerException
	{
		// Existence is checked for the account in the name field before anything is built, so a
		// missing account gives 404 with no write.
		if( !conn.userAccountExists( name ) ) 
			throw new NotFoundException(
					MessageFormat.format( kPhraseUserAccountNotFound, name ),
					name
			);
		// A new account object is built from the name and new password instead of editing the
		// stored one, so the stored account is replaced, not merged.
		Account account = 
			Account.create(
					conn.createUserAccount( name, sPassword )
			);
		account.setPassword( sPassword );
		account.setFullName( sFullName );
		account.setRoles( vsRoles );
		// Validation runs after the fields are set and before updateUserAccount, so an invalid
		// field or role set stops the request with 422 without changing the server.
		vdtor.roleset( vsRoles ).bean( account ).assertValid();
		conn.updateUserAccount( account.original );
		// This method never sets the account field (the local above has the same name), so
		// acquireAccount reads the account back and the response shows what the server stored.
		return Response.ok( acquireAccount() ).build();
	}
	
	/**
	 * Deletes this account.
	 * 
	 */
	@ApiOperation( value = "Remove an account",
				   notes = "Removes an existing user account from the FME Server instance." )
	@ApiResponses({
		@ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 204, message = "Success.  The account was removed. The response body is empty." )
	})
	@DELETE
	public Response remove() throws FMEServerException
	{
		// removeUserAccount both deletes the account and reports whether it existed; false is
		// answered with 404.
		if( !conn.removeUserAccount( name ) ) 
			throw new NotFoundException( 
					MessageFormat.format( kPhraseUserAccountNotFound, name ),
					name
			);
		return Response.noContent().build();
	}
	
	/**
	 * Provides access to user roles.
	 * 
	 */
	@ApiOperation( value = "User Roles", response = AccountRolesResource.class )
	@ApiResponses( @ApiResponse( code = 404, message = "The account does not exist.", response = BaseResponseNode.class ) )
	@Path( "/roles" )
	public AccountRolesResource roles() throws FMEServerException
	{
		// Getting the subresource from the ResourceContext lets the container inject its @Context
		// fields. The account is loaded first, so a missing one fails with 404 before any role
		// operation.
		AccountRolesResource resource = context.getResource( AccountRolesResource.class );
		resource.account = acquireAccount();
		return resource;
	}
	
	/**
	 * Updates the password of this account.
	 * 
	 */
	@ApiOperation( value = "Update user password", 
				   notes = "Updates the password of a user account." )
	@ApiResponses({
		@ApiResponse( code = 422, message = "The account does not exist or the password is invalid.", response = ValidationResponseNode.class ),
		@ApiResponse( code = 204, message = "Success.  The password was updated. The response body is empty." )
	})
	@Consumes( "application/x-www-form-urlencoded" )
	@PUT
	@Path( "/password" )
	public Response updatePassword( @ApiParam( value = "Current password of the account.", required = true ) @FormParam( "current" )String sPass0,
	                                @ApiParam( value = "New password.", required = true ) @FormParam( "new" ) String sPassN 
	) throws FMEServerException
	{
		// A false result covers both a missing account and a rejected current password, and both
		// are reported as a problem on the "new" field with reason password.
		if( !conn.updateUserAccountPassword( sPassN, name, sPass0 ) ) 
			throw new IllegalFieldsException(
					Problem.of( "new", Reason.password )
			);
		return Response.noContent().build();
	}
	
//	====	HELPER METHODS	====
	
	private Account acquireAccount() throws FMEServerException
	{
		// The loaded account is kept in the field, so later calls on the same instance reuse it
		// without another server call.
		if( account == null )
		{
			account = Account.create( conn.getUserAccount( name ) );
			// A null from Account.create is treated as a missing account.
			if( account == null )
				throw new NotFoundException( 
						MessageFormat.format( kPhraseAccountNotFound, name ),
						name 
				);
		}
		return account;
	}

//	====	CLASS CONSTANTS	====
	
	private static final String kPhraseAccountNotFound
		= "The security account \"{0}\" does not exist";
	
	// Used when the existence check in put or the removal fails; acquireAccount uses
	// kPhraseAccountNotFound instead.
	private static final String kPhraseUserAccountNotFound
		= "The user account \"{0}\" does not exist";
	
//	====	SUBRESOURCE DATA	====
	
	String name;
	
//	====	INSTANCE DATA	====
	
	/*
	 * resource context
	 */
	@Context
	private ResourceContext context;
	
	/*
	 * REST connection to FME Server
	 */
	@Context
	private CoreConnection conn;
	
	// Filled by acquireAccount; null until the first load.
	private Account account;
}
