/*
 * Root of account management. It lists accounts with optional paging and creates accounts from
 * form fields. It removes an account named by a query parameter. It also hands the /{account} path
 * to an AccountResource with its name set. All server work goes through the injected
 * CoreConnection. Deletion is offered both here, by query parameter, and on AccountResource, by
 * path.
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

//------------------------------------------------------------------------------------------------------------------- AccountsResource
@Api(
    value = "",
    description = "Account Management"
)
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class AccountsResource
{
    //================================================================================================================ instance fields
    @Context
    private ResourceContext context;

    // Connection used for listing, counting, creating and removing accounts.
    @Context
    private CoreConnection  conn;

    //================================================================================================================ public methods
    @GET
    @ApiOperation(
        value = "Retrieve all accounts",
        notes = "Retrieves all accounts on the FME Server instance.",
        response = AccountsPaginationContainer.class
    )
    @ApiResponses(
    {
        @ApiResponse(code = 200, message = "Success.  The list of accounts is rendered in the response body.")
    })
    public Response accountsList(
        @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified."
        ) @QueryParam("offset") @DefaultValue("-1") int nOffset,
        @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified."
        ) @QueryParam("limit") @DefaultValue("-1") int nCount,
        @ApiParam(value = "If true, account summaries is returned (not including assigned roles). Default is true."
        ) @QueryParam("summary") @DefaultValue("true") boolean summary
    )
        throws FMEServerException
    {
        // Filled by one of the two queries below, depending on summary.
        List<IFMEUserAccount> userAccounts;

        // offset and limit both default to -1 when absent. The pair goes unchanged into the
        // accountLimit directive and is echoed back in the container.
        Map<String, String> directives = 
            DirectivesBuilder.start().accountLimit(nOffset, nCount).build();
        
        // summary defaults to true and selects the summary query, which the parameter doc says
        // omits assigned roles. false loads full accounts.
        if (summary)
        {
            userAccounts = conn.getUserAccountSummaries(directives);
        }
        else
        {
            userAccounts = conn.getUserAccounts(directives);
        }

        // The container receives the page, the unrestricted total, and then the limit before the
        // offset. Keep that argument order if the call changes.
        return Response.ok(AccountsPaginationContainer.create(
            userAccounts, 
            conn.getNumUserAccounts(null),  // Don't limit the total query to the account limit.
            nCount, 
            nOffset)).build();
    }

    @POST
    @ApiOperation(
        value = "Create an account",
        notes = "Creates an account on the FME Server instance."
    )
    @ApiResponses(
    {
        @ApiResponse(code = 409, message = "The specified FME Server account already exists.", response = ResourceCentricResponseNode.class     ),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class         ),
        @ApiResponse(code = 201, message = "Success.  The account was created.  A URI is rendered in the response.")
    })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response createAccount(
        @ApiParam(value = "Unique name of the account to create."   , required = true) @FormParam("name"    )      String sName,
        @ApiParam(                                    value = "Full name of the account."             ) @FormParam("fullName")      String sFullName,
        @ApiParam(                                    value = "Email of the account user."            ) @FormParam("email"   )      String sEmail,
        @ApiParam(                                    value = "Password for the account."             ) @FormParam("password")      String sPassword,
        @ApiParam(                                    value = "Roles to assign to the account."       ) @FormParam("roles"   ) List  <String> vsRoles,
        @ApiParam(                                    value = "Specifies whether the account is enabled or not.") @FormParam("enabled")  @DefaultValue("true") Boolean bEnabled,
        @Context SecurityValidators vdtor
    )
        throws FMEServerException
    {
        // The account object is built from the form name and password, and its remaining fields
        // are set from the form before validation.
        final Account account = Account.create(conn.createUserAccount(sName, sPassword));

        account.setFullName(sFullName);
        account.setRoles(vsRoles);
        account.setEmail(sEmail);
        account.setEnabled(bEnabled);

        // Only the role set and the bean are checked; the name is not run through required as it
        // is in AccountResource.put. assertValid throws before the account is added when a check
        // fails.
        vdtor.roleset(vsRoles).bean(account).assertValid();

        // Adds the wrapped server object.
        conn.addUserAccount(account.original);

        // The Location URI comes from a URIBuilder obtained through the resource context and is
        // given the new account's name.
        return Response.created(
            context.getResource(URIBuilder.class).created(sName).build()
        ).build();
    }

    @DELETE
    public Response remove(
            @ApiParam(value = "Account to remove.") @QueryParam("account") String name,
            @ApiParam(value = "The account that will own the items originally owned by this account. "
                            + "If not specified, then all items originally owned by this account will be "
                            + "owned by the current user.") @QueryParam("newOwner") String newOwner
    )
        throws FMEServerException
    {
        // Same handling as AccountResource.remove. name is null when the account query parameter
        // is absent, and a false result becomes NotFoundException.
        if (!conn.removeUserAccount(name, newOwner))
        {
            throw new NotFoundException(MessageFormat.format("The account \"{0}\" does not exist", name), name);
        }

        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Individual Account Management",
        response = AccountResource.class
    )
    @Path("/{account}")
    public AccountResource account(
        @ApiParam(value = "Identifies the account") @PathParam("account") String sAccountName
    )
    {
        // Jersey creates and injects the per-account resource. Its name must be set before
        // returning, since every method of AccountResource reads it.
        final AccountResource resource = context.getResource(AccountResource.class);
        
        resource.name = sAccountName;

        return resource;
    }
}
