/*
 * Serves the account collection: a GET lists user accounts with optional paging, a form POST
 * creates one, and a path segment passes the rest of the request to a per-account resource.
 * Creation builds an Account bean and fills it from the form. It then validates the bean, rejects
 * a name that already exists on the server, adds the wrapped server object and reads it back, so
 * the response shows what the server stored. The injected ResourceContext and CoreConnection are
 * shared by all three methods.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.AccountsList;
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
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api ( value="", description="Account Management" )
@Produces ({"application/json", "application/xml"})
@Consumes ({"application/json", "application/xml"})
public class AccountsResource 
{
	// Supplies container-managed instances of the per-account resource and the URI builder, so
	// their own @Context fields get injected.
	@Context private ResourceContext context;
	@Context private CoreConnection   conn;
	
	
	// Sub-resource locator: the instance comes from the context, not from new, so injection
	// happens. The name is set before returning because Jersey calls the returned object's methods
	// only after this method returns.
	@Path( "/{account}" )
	@ApiOperation(
		value="Individual Account Management",
		response=AccountResource.class
	)
	public AccountResource account(
		@ApiParam("Identifies the account to work with") @PathParam("account") String sAccountName )
	{
		final AccountResource resource = context.getResource( AccountResource.class );
		resource.name = sAccountName;
		return resource;
	}
	
	
	@GET
	@ApiOperation(
		value  = "Retrieve all user accounts",
		notes  = "Retrieves all user accounts on the FME Server instance.",
		response = Account.class,
		responseContainer = "List")
	@ApiResponses(
		value = {
			@ApiResponse( code=200, message="Success.  The list of accounts is rendered in the response body." )
		} )
	public Response accountsList(
		@ApiParam(
			value = "Specifies the offset to start the result, useful for iterative results paging.  "+
					"You must also specify the 'limit' parameter if you specify the offset." )
		@QueryParam("offset") @DefaultValue("-1") int nOffset,
		
		@ApiParam(
			value = "Specifies the maximum number of results to return, useful for iterative results paging.  "+
					"This must be specified in tandem with the 'offset' parameter." )
		@QueryParam("limit") @DefaultValue("-1") int nCount )
		throws FMEServerException
	{
		// Offset and limit both become -1 when the query omits them and go unchecked into
		// accountLimit. The account list returned by the connection is wrapped in AccountsList for
		// rendering.
		return Response.ok( AccountsList.create( conn.getUserAccounts( DirectivesBuilder.start().accountLimit( nOffset, nCount ).build() ) ) ).build();
	}
	
	
	@POST
	@Consumes( MediaType.APPLICATION_FORM_URLENCODED )
	@ApiOperation(
		value  = "Create a new user account",
		notes  = "Creates a new user account on the FME Server instance.",
		response = Account.class )
	@ApiResponses(
		value = {
			@ApiResponse(
				code=409,
				message="The specified user account already exists.",
				response=ResourceCentricResponseNode.class ),
			@ApiResponse(
				code=422,
				message="Some or all of the input parameters are invalid.",
				response=ValidationResponseNode.class ),
			@ApiResponse( code=201, message="Success.  The account was created.  A URI and information about the account is rendered in the response." )
		} )
	public Response createAccount(
		@ApiParam( value="Unique name of the account to create.", required=true ) @FormParam("name")        String     sName,
		@ApiParam(value="Full name of the account.")                              @FormParam("fullName")    String     sFullName,
		@ApiParam(value="Password for the account.")                              @FormParam("password")    String     sPassword,
		@ApiParam(value="Roles to assign to the account.")                        @FormParam("roles")       List<String> vsRoles,
		@Context SecurityValidators vdtor
	)
		throws FMEServerException
	{
		// Only the name and password go to the connection. Full name and roles are set on the bean
		// afterwards, and the account is submitted only by addUserAccount below.
		final Account            account = Account.create( conn.createUserAccount( sName, sPassword ) );
		
		account.setFullName( sFullName );
		account.setRoles( vsRoles );
		
		// Validation runs before the conflict check, so the role list and bean fields are checked
		// even for a duplicate name.
		vdtor.roleset( vsRoles ).bean( account ).assertValid();
		
		// The existence check uses the bean's name. A duplicate becomes a ConflictException
		// carrying that name and the exists reason, matching the 409 response.
		if (conn.userAccountExists( account.getName() ))
			throw new ConflictException(
				MessageFormat.format( "An account by the name \"{0}\" already exists", account.getName() ),
				account.getName(),
				ResourceCentricResponseNode.Reason.exists );
		
		// The wrapped server object is what gets added, so the full name and roles set through the
		// bean must have reached it to be stored.
		conn.addUserAccount( account.original );
		
		// Reading the account back makes the response show the server's stored account rather than
		// the submitted bean. The 201 Location is built from the form value sName.
		final Account newAccount = Account.create( conn.getUserAccount( account.getName() ) );
		return Response.created( context.getResource( URIBuilder.class ).created( sName ).build() ).entity( newAccount ).build();
	}
}
