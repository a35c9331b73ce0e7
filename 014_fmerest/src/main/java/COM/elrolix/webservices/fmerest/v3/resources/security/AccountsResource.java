/*
 * Root REST resource for user accounts. It lists accounts with optional paging and summary mode,
 * creates an account from form fields, deletes one by query parameter, and locates the per-account
 * sub-resource. The injected `ResourceContext` supplies container-managed instances of
 * `AccountResource` and `URIBuilder`, so their own `@Context` fields are filled before use. The
 * locator sets the account name on the instance it hands back.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.AccountsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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

@Api(value="", description="Account Management")
@Produces({"application/json"})
@Consumes({"application/json"})
public class AccountsResource {

	// Used instead of `new` so that the returned sub-resources and the URI builder get their
	// injected fields.
	@Context private ResourceContext context;

    @ApiOperation(
    	value = "Retrieve all accounts",
        notes = "Retrieves all accounts on the FME Server instance.",
        response = AccountsPaginationContainer.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success.  The list of accounts is rendered in the response body.")
    })
	@GET
	public Response accountsList(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
								 @QueryParam("offset") @DefaultValue("-1") int nOffset,
								 @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
								 @QueryParam("limit") @DefaultValue("-1") int nCount,
								 @ApiParam("If true, account summaries is returned (not including assigned roles). Default is true.")
								 @QueryParam("summary") @DefaultValue("true") boolean summary,
								 @Context CoreConnection conn) throws FMEServerException {
		
		// When `offset` or `limit` is omitted, the -1 default is passed through unchanged; for
		// example `offset=20&limit=10` gives `accountLimit(20, 10)`.
		Map<String, String> directives = DirectivesBuilder.start().accountLimit(nOffset, nCount).build();
		List<IFMEUserAccount> userAccounts;
		// Summary mode is the default; per the parameter description, summaries leave out assigned
		// roles, and the full form is fetched only when `summary=false`.
		if (summary) {
			userAccounts = conn.getUserAccountSummaries(directives);
		}else {
			userAccounts = conn.getUserAccounts(directives);
		}
		// The total comes from an unfiltered count (null directives), so the container can report
		// the overall number of accounts next to the page. Note that `create` takes the limit
		// before the offset, the reverse of the query parameter order.
		return Response
				.ok(AccountsPaginationContainer.create(userAccounts,
						conn.getNumUserAccounts(null), nCount, nOffset))
				.build();
	}

    @ApiOperation(
    	value = "Create an account",
        notes = "Creates an account on the FME Server instance.")
    @ApiResponses(value = { 
        @ApiResponse(code = 409, message = "The specified FME Server account already exists.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The account was created.  A URI is rendered in the response.")
    })
    @POST
    @Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	public Response createAccount(
    		@ApiParam(value = "Unique name of the account to create.", required = true)
			@FormParam("name") String sName,
			@ApiParam(value = "Full name of the account.")
			@FormParam("fullName") String sFullName,
			@ApiParam(value = "Email of the account user.")
			@FormParam("email") String sEmail,
			@ApiParam(value = "Password for the account.")
			@FormParam("password") String sPassword,
			@ApiParam(value = "Roles to assign to the account.")
			@FormParam("roles") List<String> vsRoles,
			@ApiParam(value = "Specifies whether the account is enabled or not.")
			@FormParam("enabled") @DefaultValue("true") Boolean bEnabled,
			@ApiParam(value = "Specifies whether the account is allowed to share items with other users and roles.")
			@FormParam("sharingEnabled") @DefaultValue("true") Boolean bSharingEnabled,
			@ApiParam(value = "Specifies whether a password is required to be changed on the next login.")
			@FormParam("passwordChangeNeeded") @DefaultValue("false") Boolean bPasswordChangeNeeded,
			@Context SecurityValidators vdtor,
			@Context CoreConnection conn) throws FMEServerException {

		//---- Add the account

		Account account = Account.create(conn.createUserAccount(sName, sPassword));

		// Each optional form field is copied onto the bean; with its declared default, each of the
		// three flags gets a value even when the form omits it.
		account.setFullName(sFullName);
		account.setRoles(vsRoles);
		account.setEmail(sEmail);
		account.setEnabled(bEnabled);
		account.setSharingEnabled(bSharingEnabled);
		account.setIsPasswordChangeNeeded(bPasswordChangeNeeded);
		// Checks the requested role set and the populated bean together, before `addUserAccount`,
		// so an invalid request throws before the add call is made.
		vdtor.roleset(vsRoles).bean(account).assertValid();
		// The wrapped original account, with every field set above, is what gets added.
		conn.addUserAccount(account.original);

		// Return the response

		return Response.created(context.getResource(URIBuilder.class).created(sName).build()).build();
	}

    // The account to delete comes from the `account` query parameter, not the path; `newOwner` may
    // be absent, and it is passed on as given.
    @DELETE
	public Response remove(@ApiParam(value = "Account to remove.") 
			@QueryParam("account") String name,
			@ApiParam(value = "The account that will own the items originally owned by this account. If not specified, then all items originally owned by this account will be owned by the current user.") 
			@QueryParam("newOwner") String newOwner,
			@Context CoreConnection conn) throws FMEServerException {
		// A false result from `removeUserAccount` is reported as a 404 naming the requested
		// account.
		if (!conn.removeUserAccount(name, newOwner)) {
			throw new NotFoundException(MessageFormat.format("The account \"{0}\" does not exist", name), name);
		}

		return Response.noContent().build();
	}	
    
    // Sub-resource locator: requests under `/{account}` are dispatched to the returned
    // `AccountResource`.
    @ApiOperation(value = "Individual Account Management", response = AccountResource.class)
	@Path("/{account}")
	public AccountResource account(@ApiParam("Identifies the account") @PathParam("account") String sAccountName) {
		// The instance is obtained from the context so that it is injected, and `name` is set
		// afterwards because injection cannot supply the path value.
		AccountResource resource = context.getResource(AccountResource.class);
		resource.name = sAccountName;
		return resource;
	}

}
