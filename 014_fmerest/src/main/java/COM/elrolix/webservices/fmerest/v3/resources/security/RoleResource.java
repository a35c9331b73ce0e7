/*
 * Serves one role, whose name the parent locator stores in the name field before dispatch. GET
 * returns the role's details, PUT rebuilds its account set from form input and saves it, and
 * DELETE removes it. /ldap returns the linked LDAP role, and /accounts hands off to a sub-resource
 * that manages account assignments. Each handler reads or changes the role through the injected
 * connection using the stored name, so nothing about the role itself is kept in this object
 * between requests.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapRole;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Role;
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
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Role Details
 */
@Api( value = "", description = "Role Details" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class RoleResource
{
    /**
     * Role name taken from the path. It is package-visible so that the locator in the roles
     * collection can assign it after obtaining this instance.
     */
    String name;
    /**
     * Used only to obtain the account sub-resource with its injections in place.
     */
    @Context
    private ResourceContext context;
    @Context
    private CoreConnection conn;

    /**
     * Retrieve the details the role.
     *
     * @return
     * <p>The response entity is a {@link Role}.</p>
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Retrieve role details",
        notes = "Retrieves the details of a role.",
        response = Role.class )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 200,
            message = "Success.  The role is rendered in the response body." )
    } )
    @GET
    public Response get()
        throws FMEServerException
    {
        // Each GET reads the role fresh from the connection and wraps it in the Role bean for
        // rendering.
        return Response.ok( Role.create( conn.getUserRole( name ) ) ).build();
    }


    /**
     * Updates the properties of the role.
     *
     * @param sName The role name.
     * @param vsAccounts The set of accounts to assign to the role.  Any accounts currently
     * assigned to this role are replaced.  Leave this blank to clear all account assignments.
     * @param vdtor
     * @return
     * @throws FMEServerException
     */
    @SuppressWarnings( { "javadoc", "unused" } )
    @ApiOperation(
        value = "Replace role metadata",
        notes = "Replaces the metadata of a role with new metadata." )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class ),
        @ApiResponse(
            code = 204,
            message = "Success.  The role is replaced." )
    } )
    @PUT
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response put(
        @ApiParam(
            value = "Identifies the role to be replaced",
            required = true
            )
        @FormParam( "name" )
        String sName,
        @ApiParam( "Set of accounts to replace the ones currently assigned to the role." )
        @FormParam( "accounts" )
        List<String> vsAccounts,
        @Context
        SecurityValidators vdtor )
            throws FMEServerException
    {
        // The role object is built from the name in the path. The form's name is passed only to
        // the validator, and the PUT replaces the role's whole account set with the one sent.
        Role role = Role.create( conn.createUserRole( name ) );
        // Accounts are applied before validation so that the bean check covers the role exactly as
        // it will be saved.
        role.setAccounts( vsAccounts );
        // The form name, the account set and the assembled bean are validated together; the role
        // is written back only after assertValid returns.
        vdtor.required("name", sName)
                .accountset(vsAccounts)
                .bean(role)
                .assertValid();
        // Sends the bean's original back-end role to the connection as an update. The reply is 204
        // with no body.
        conn.updateUserRole( role.original );
        return Response.noContent().build();
    }

    /**
     * Removes the role from the FME Server instance.
     *
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Remove a role",
        notes = "Removes a role from the FME Server instance." )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class ),
        @ApiResponse(
            code = 204,
            message = "Success.  The role is removed. The response body is empty." )
    } )
    @DELETE
    public Response remove()
        throws FMEServerException
    {
        // removeUserRole reports whether a role was removed; a false result becomes a
        // NotFoundException carrying the role name.
        if( !conn.removeUserRole( name ) )
        {
            throw new NotFoundException
            (
                MessageFormat.format
                (
                    "The security role \"{0}\" does not exist",
                    name
                ),
                name
            );
        }

        return Response.noContent().build();
    }

    /**
     * Dispatch to an instance of {@link RoleAccountsResource} to manage user accounts
     *
     * @return
     * <p>An instance of {@link RoleAccountsResource}.</p>
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Assigned Role Accounts",
        response = RoleAccountsResource.class )
    @ApiResponses( {
        @ApiResponse(
            code = 404,
            message = "The specified role does not exist.",
            response = ResourceCentricResponseNode.class )
    } )
    @Path( "/accounts" )
    public RoleAccountsResource accounts()
        throws FMEServerException
    {
        // The role is loaded once here and handed to the sub-resource as a bean. The
        // sub-resource's handlers work on that bean and save it themselves.
        RoleAccountsResource resource = context.getResource( RoleAccountsResource.class );
        resource.role = Role.create( conn.getUserRole( name ) );
        return resource;
    }

    /**
     * Retrieve the linked LDAP role if any.
     *
     * @return
     * <p>The response entity is a {@link LdapRole}.</p>
     * @throws FMEServerException
     */
    @SuppressWarnings("javadoc")
    @ApiOperation(
        value = "Retrieve linked LDAP role",
        notes = "Retrieve linked LDAP role",
        response = LdapRole.class )
    @ApiResponses( {
    @ApiResponse(
        code = 404,
        message = "The FME Server role or LDAP role link does not exist.",
        response = BaseResponseNode.class ),
    @ApiResponse(
        code = 200,
        message = "Success.  The linked LDAP role is rendered in the response body." )
       } )
    @GET
    @Path("/ldap")
    public Response ldapRole() throws FMEServerException
    {
        // Looks up the LDAP role linked to this role name and wraps the result for rendering.
        IFMELdapUserRole ldapRole = conn.getLinkedUserRole( name );
        return Response.ok(LdapRole.create(ldapRole)).build();
    }
}
