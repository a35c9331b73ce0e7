/*
 * Serves a single account whose name field is set by AccountsResource.account before any method
 * runs. It covers reading, replacing and deleting the account, and updating its password, email
 * and enabled state. It also hands out a roles sub-resource and the linked LDAP user. Every
 * operation passes name to the injected CoreConnection. put follows the same pattern as account
 * creation: build an Account, set its fields, validate with SecurityValidators, then write.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapUser;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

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
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

//-------------------------------------------------------------------------------------------------------------------- AccountResource
@Api(
    value = "",
    description = "Individual Account Management"
)
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class AccountResource
{
    //================================================================================================================ instance fields
    /** Name of the account */
    String        name;

    // Used by roles() to obtain a Jersey-injected sub-resource instance.
    @Context
    private ResourceContext context;

    // Connection used by every method, always keyed by name.
    @Context
    private CoreConnection  conn;

    //================================================================================================================ public methods
    @GET
    @ApiOperation(
        value = "Retrieve an account",
        notes = "Retrieves information about an account.",
        response = Account.class
    )
    @ApiResponses(
    {
        // get does no existence check of its own, so any 404 must arise within getUserAccount or
        // Account.create.
        @ApiResponse(code = 404, message = "The account does not exist."                 , response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The account is rendered in the response body."       )
    })
    public Response get()
        throws FMEServerException
    {
        // The server account is wrapped in the Account bean for rendering.
        return Response.ok(Account.create(conn.getUserAccount(name))).build();
    }

    @PUT
    @ApiOperation(
        value = "Replace an account",
        notes = "Completely replaces an existing account with new metadata."
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist."                 , response = BaseResponseNode.class      ),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The account was replaced."                                                  )
    })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response put(
        @ApiParam(value = "Name of the account being replaced. Must match 'account'.", required = true) @FormParam("name"    )      String sName,
        @ApiParam(                                    value = "Full name of the account."             ) @FormParam("fullName")      String sFullName,
        @ApiParam(                                    value = "Email of the account user."            ) @FormParam("email"   )      String sEmail,
        @ApiParam(                                    value = "New password for the account."         ) @FormParam("password")      String sPassword,
        @ApiParam(                                    value = "New set of roles to assign to the account.") @FormParam("roles"   ) List  <String> vsRoles,
        @ApiParam(                                    value = "Specifies whether the account is enabled or not.") @FormParam("enabled")  @DefaultValue("true") Boolean bEnabled,
        @Context SecurityValidators vdtor
    )
        throws FMEServerException
    {
        // The replacement is assembled as a new account object under the path's name, not the
        // form's sName. sName only has to be present; nothing here compares it with name.
        final Account account = Account.create(conn.createUserAccount(name, sPassword));

        // Every field comes from the form, so omitted fields arrive as null and replace the stored
        // values.
        account.setFullName(sFullName);
        account.setRoles(vsRoles);
        account.setEmail(sEmail);
        account.setEnabled(bEnabled);

        ((SecurityValidators) vdtor.required("name", sName)).roleset(vsRoles).bean(account).assertValid();

        // Only update the password if there's a non-null value provided.
        //
        if (sPassword != null)
        {
            account.setPassword(sPassword);
        }

        // The wrapped server object is written back, replacing the whole account.
        conn.updateUserAccount(account.original);

        return Response.noContent().build();
    }

    @DELETE
    @ApiOperation(
        value = "Remove an account",
        notes = "Removes an existing account from the FME Server instance."
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist."                                   , response = BaseResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The account was removed. The response body is empty.")
    })
    public Response remove(
            @ApiParam(value = "The account that will own the items originally owned by this account. "
                            + "If not specified, then all items originally owned by this account will be "
                            + "owned by the current user.", required = false) @QueryParam("newOwner") String newOwner
    )
        throws FMEServerException
    {
        // newOwner may be null; the parameter doc says ownership then goes to the current user. A
        // false result is reported as NotFoundException carrying the account name.
        if (!conn.removeUserAccount(name, newOwner))
        {
            throw new NotFoundException(MessageFormat.format("The account \"{0}\" does not exist", name), name);
        }

        return Response.noContent().build();
    }

    @ApiOperation(
        value = "User Roles",
        response = AccountRolesResource.class
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class)
    })
    @Path("/roles")
    public AccountRolesResource roles()
        throws FMEServerException
    {
        // Fetching through the resource context lets Jersey inject the sub-resource's own fields
        // before its account is set.
        final AccountRolesResource resource = context.getResource(AccountRolesResource.class);

        // The account is looked up here, so the sub-resource receives a loaded Account rather than
        // just a name.
        resource.account = Account.create(conn.getUserAccount(name));

        return resource;
    }

    @PUT
    @ApiOperation(
        value = "Update user password",
        notes = "Updates the password of an account."
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class            ),
        @ApiResponse(code = 422, message = "The password is invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The password was updated. The response body is empty.")
    })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/password")
    public Response updatePassword(
        @ApiParam(value = "Current password of the account.", required = true) @FormParam("current") String sPass0,
        @ApiParam(value = "New password." , required = true) @FormParam("new"    ) String sPassN
    )
        throws FMEServerException
    {
        // The new password is passed first, then the account name, then the current password. A
        // false result becomes a password problem on the field new.
        if (!conn.updateUserAccountPassword(sPassN, name, sPass0))
        {
            throw new IllegalFieldsException(Problem.of("new", Reason.password));
        }

        return Response.noContent().build();
    }
    @PUT
    @ApiOperation(
            value = "Update email of an account",
            notes = "Updates the email of an account."
        )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class            ),
        @ApiResponse(code = 204, message = "Success.  The email was updated. The response body is empty."                               )
    })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/email")
    public Response updateEmail(
        @ApiParam(value = "New email."      , required = true) @FormParam("email") String sEmail
    )
        throws FMEServerException
    {
        // No validation here: a missing email form field arrives as null and is passed on as is.
        conn.updateUserAccountEmail(name, sEmail);

        return Response.noContent().build();     
    }

    @PUT
    @ApiOperation(
        value = "Enable/disable account",
        notes = "Enable or disable an account."
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The account does not exist.", response = BaseResponseNode.class            ),
        @ApiResponse(code = 204, message = "Success.  The account enable/disable state was updated. The response body is empty.")
    })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/enabled")
    public Response updateEnabled(
        @ApiParam(value = "Whether the account is currently enabled (true) or disabled (false)", required = true) @FormParam("value") Boolean bEnabled,
        @Context SecurityValidators vdtor
    )
        throws FMEServerException
    {
        // The required check must come before the if below. A missing value field leaves bEnabled
        // null, and unboxing it would throw NullPointerException.
        vdtor.required("value", bEnabled).assertValid();

        // true enables and false disables; each is a separate connection call.
        if (bEnabled)
        {
            conn.enableUserAccount(name);
        }
        else
        {
            conn.disableUserAccount(name);
        }
        
        return Response.noContent().build();     
    }

    @GET
    @ApiOperation(
        value = "Retrieve linked LDAP user",
        notes = "Retrieve linked LDAP user",
        response = LdapUser.class
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The FME Server account or LDAP user link does not exist.", response = BaseResponseNode.class ),
        @ApiResponse(code = 200, message = "Success.  The linked LDAP user is rendered in the response body."                              )
    })
    @Path("/ldap")
    public Response ldapUser()
        throws FMEServerException
    {
        // The linked LDAP account is fetched by the server account's name and wrapped in LdapUser
        // for the response.
        final IFMELdapUserAccount ldapUser = conn.getLinkedUserAccount(name);

        return Response.ok(LdapUser.create(ldapUser)).build();
    }

}
