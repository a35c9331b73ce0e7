/*
 * Serves the accounts assigned to one role as a subresource. list renders the role's accounts. add
 * and replace first check that every named account exists, then change the role. remove drops a
 * single account. The role field must be filled before any handler runs; RoleResource.accounts
 * does this after loading the role, so a missing role is reported there as not found. Each change
 * edits the Role bean and then writes its original object back through the connection, and add and
 * replace finish by calling list so the body shows the bean after the edit.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Role;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.AssignedAccountsList;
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

/**
 * User role account assignment management.
 * 
 */
@Api(value = "",
     description = "Assigned Role Accounts")
@Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class RoleAccountsResource {
    // Role bean loaded by the parent RoleResource and assigned directly to this package-private
    // field. The handlers use it without a null check, so it must be set before dispatch.
    Role role;

    // Connection injected by the container; here it is used only to write the edited role back.
    @Context CoreConnection conn;
    
    /**
     * @return All accounts assigned the given role.
     */
    @ApiOperation(value = "Retrieve user accounts assigned to a role",
                  notes = "Retrieves the user accounts that are assigned to a role.",
                  response = String.class,
                  responseContainer = "List")
    @ApiResponses(value = {@ApiResponse(
            code = 404, message = "The role does not exist.", response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 200,
                                   message = "Success.  The list of accounts assigned by the role is rendered in the response body.") })
    @GET
    public Response list() {
        // Builds the body from the accounts on the role bean held by this resource, which is why
        // add and replace can reuse this method to show their edit.
        return Response.ok(AssignedAccountsList.create(role.getAccounts()))
                .build();
    }
    
    /**
     * @return All accounts assigned the role, including the newly assigned ones.
     * @throws FMEServerException
     */
    @ApiOperation(value = "Assign new user accounts",
                  notes = "Assigns user accounts to a role.",
                  response = String.class,
                  responseContainer = "List")
    @ApiResponses(value = {@ApiResponse(
                                   code = 404,
                                   message = "The role does not exist.",
                                   response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 409,
                                   message = "Some or all of the specified accounts do not exist.",
                                   response = DependenciesResponseNode.class),
                           @ApiResponse(
                                   code = 200,
                                   message = "Success." +
                                           "  The accounts are assigned by the role and the complete list of accounts is rendered in the response body.") })
    @POST
    @Consumes("application/x-www-form-urlencoded")
    public Response add(
                        @ApiParam("Set of account names to assign to the role.") @FormParam("accounts") List<String> vsAccounts,
                        @Context SecurityValidators vdtor)
            throws FMEServerException {
        // Checking before the edit means a rejected request leaves both the bean and the server
        // role as they were.
        vdtor.assertAccountsExist(vsAccounts, "accounts");

        // Merges the names into the accounts already on the bean, unlike replace, which calls
        // setAccounts.
        role.addAccounts(vsAccounts);
        // The bean's original object carries the change to the server; without this call the edit
        // would live only in this bean.
        conn.updateUserRole(role.original);
        // Reuses list so the 200 body is the full set after the addition, e.g. a role with a and b
        // given c renders all three.
        return list();
    }                          
    

    
    /**
     * @return All accounts assigned the role after the replacement.
     * @throws FMEServerException
     */
    @ApiOperation(value = "Set assigned user accounts",
                  notes = "Replaces the user accounts assigned to a role.",
                  response = String.class,
                  responseContainer = "List")
    @ApiResponses(value = {@ApiResponse(
                                   code = 404,
                                   message = "The role does not exist.",
                                   response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 409,
                                   message = "Some or all of the specified accounts do not exist.",
                                   response = DependenciesResponseNode.class),
                           @ApiResponse(
                                   code = 200,
                                   message = "Success.  The accounts are replaced for the role and is rendered in the response body.") })
    @PUT
    @Consumes("application/x-www-form-urlencoded")
    public Response replace(
                            @ApiParam("Set of account names to assign to the role.  Any accounts currently assigned to this role are replaced.") @FormParam("accounts") List<String> vsAccounts,
                            @Context SecurityValidators vdtor)
            throws FMEServerException {
        // Same up-front existence check as add, so an unknown name stops the request before the
        // bean is changed.
        vdtor.assertAccountsExist(vsAccounts, "accounts");

        // Overwrites the whole set: a role with a and b given only c ends up with just c.
        role.setAccounts(vsAccounts);
        // Writes the replaced set to the server before it is rendered.
        conn.updateUserRole(role.original);
        return list();
    }
    
    /**
     * Remove an account from a role.
     * 
     * @param sAccount
     *            removed
     * @return empty body.
     * @throws FMEServerException
     */
    @ApiOperation(value = "Remove assigned user account",
                  notes = "Removes a user account assigned to a role.")
    @ApiResponses(value = {@ApiResponse(
                                   code = 404,
                                   message = "The role does not exist or the account is not assigned.",
                                   response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 204,
                                   message = "Success.  The account/role assignment was removed. The response body is empty.") })
    @DELETE
    @Path("/{account}")
    public Response remove(
        @ApiParam("Name of the account to remove from the role.") @PathParam("account")  String sAccount)
            throws FMEServerException {
        // A false result means the name was not on the role, which becomes a 404 naming that
        // account; the server is then left untouched.
        if (!role.removeAccount(sAccount))
            throw new NotFoundException(MessageFormat.format(
                    "The selected account \"{0}\" was not assigned to the role",
                                                             sAccount),
                                        sAccount);
        // Only reached after a successful removal, so an unchanged role is never written.
        conn.updateUserRole(role.original);
        // Answers 204 with no body, unlike add and replace, which render the list.
        return Response.noContent().build();
    }
}
