/*
 * Handles the accounts assigned to one role: listing them, adding to them, replacing them and
 * removing a single one. The role is not looked up here. The locator that creates this object
 * fills the role field before any handler runs. Each write edits that in-memory Role bean and then
 * passes its underlying back-end role to the connection as an update, so every change is a
 * read-modify-write on the role loaded for the current request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Role;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.AssignedAccountsList;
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

/**
 * Assigned Role Accounts
 */
@Api( value = "", description = "Assigned Role Accounts" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class RoleAccountsResource
{
    /**
     * Role bean for the role named in the path. It is null until the parent locator sets it, and
     * the handlers read and change it in place.
     */
    Role role;
    /**
     * Injected connection, used to save the role after each change.
     */
    @Context
    CoreConnection conn;

    /**
     * Retrieves the accounts assigned to a role.
     *
     * @return The response entity is an {@link AssignedAccountsList}
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Retrieve accounts assigned to a role",
        notes = "Retrieves the accounts that are assigned to a role.",
        response = String.class,
        responseContainer = "List" )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 200,
            message = "Success.  The list of accounts assigned to the role is rendered in the"
                    + " response body." )
    } )
    @GET
    public Response list()
    {
        // Reads the accounts from the bean loaded by the parent, so this method makes no further
        // back-end call.
        return Response.ok( AssignedAccountsList.create( role.getAccounts() ) ).build();
    }


    /**
     * Adds all of the accounts to the role.  Any existing assignments are left unchanged.
     *
     * @param vsAccounts The set of accounts to add.
     * @param vdtor
     * @throws FMEServerException
     */
    @SuppressWarnings( { "javadoc", "unused" } )
    @ApiOperation(
        value = "Assign accounts to a role",
        notes = "Assigns accounts to a role." )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 409,
            message = "Some or all of the specified accounts do not exist.",
            response = DependenciesResponseNode.class ),
        @ApiResponse(
            code = 204,
            message = "Success.  The accounts are assigned by the role." )
    } )
    @POST
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response add(
        @ApiParam( "Set of accounts to assign to the role." )
        @FormParam( "accounts" )
        List<String> vsAccounts,
        @Context
        SecurityValidators vdtor )
            throws FMEServerException
    {
        // Existence is checked before the bean is touched, so a request naming any unknown account
        // leaves the role as it was. The new names are merged with the current ones and existing
        // assignments stay. For example, a role holding alice, sent accounts=bob,carol, ends with
        // all three.
        vdtor.assertAccountsExist( vsAccounts, "accounts" );
        role.addAccounts( vsAccounts );
        // The edit is saved by passing the bean's original back-end role to the connection;
        // without this call the stored role would not change. The reply is 204 with no body.
        conn.updateUserRole( role.original );
        return Response.noContent().build();
    }


    /**
     * Sets the account assignments on the role.  Any existing
     * assignments are replaced.  Leave the set of accounts blank to clear all account
     * assignments.
     *
     * @param vsAccounts The set of accounts to set.
     * @param vdtor
     * @throws FMEServerException
     */
    @SuppressWarnings( { "javadoc", "unused" } )
    @ApiOperation(
        value = "Replace assigned account assignments",
        notes = "Replaces the accounts assigned to a role." )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 409,
            message = "Some or all of the specified accounts do not exist.",
            response = DependenciesResponseNode.class ),
        @ApiResponse(
            code = 204,
            message = "Success.  The account assignments are replaced for the role." )
    } )
    @PUT
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response replace(
        @ApiParam( "Set of accounts to assign to the role.  Any accounts currently assigned to"
                    + " this role are replaced." )
        @FormParam( "accounts" )
        List<String> vsAccounts,
        @Context
        SecurityValidators vdtor )
            throws FMEServerException
    {
        // Uses the same existence check as add, but the current assignments are then overwritten;
        // the documentation allows an empty set to clear them. For example, a role holding alice,
        // sent accounts=bob, ends with only bob.
        vdtor.assertAccountsExist( vsAccounts, "accounts" );
        role.setAccounts( vsAccounts );
        conn.updateUserRole( role.original );
        return Response.noContent().build();
    }

    /**
     * Removes one account from the role.
     *
     * @param sAccount The name of the account to remove.
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Remove account from a role",
        notes = "Removes an account from a role." )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist or the account is not assigned.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 204,
            message = "Success.  Account was removed from the role. The response body is empty." )
    } )
    @DELETE
    @Path( "/{account}" )
    public Response remove( @ApiParam( "Name of the account to remove from the role." )
                            @PathParam( "account" )
                            String sAccount )
        throws FMEServerException
    {
        // removeAccount reports whether the account was assigned. When it was not, a
        // NotFoundException naming the account is thrown and nothing is saved. For example,
        // removing dave from a role holding only alice fails this way.
        if( !role.removeAccount( sAccount ) )
            throw new NotFoundException( MessageFormat.format
                (
                    "The selected account \"{0}\" was not assigned to the role",
                    sAccount
                ),
                sAccount );
        // Reached only after a successful removal, so the save runs only when the bean actually
        // changed.
        conn.updateUserRole( role.original );
        return Response.noContent().build();
    }

}
