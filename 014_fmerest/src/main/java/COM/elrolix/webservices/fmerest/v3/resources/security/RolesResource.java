/*
 * Manages the collection of roles. A paged GET lists roles either as summaries or in full, a form
 * POST creates a role with an initial account set, and a DELETE with a query parameter removes
 * one. A path segment hands single-role requests to a per-role sub-resource. Listing turns offset
 * and limit into back-end directives but counts all roles separately, so the reply can carry the
 * total beside the page. Creation validates before registering the role and replies with 201 and
 * the new role's location.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Role;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePaginationContainer;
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

/**
 * Roles Management
 */
@Api( value = "", description = "Roles Management" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class RolesResource
{
    /**
     * Supplies the URI builder for created roles and the per-role sub-resource with its injections
     * applied.
     */
    @Context
    private ResourceContext context;

    @Context
    private CoreConnection conn;

    /**
     * Retrieves all roles on the FME Server instance.
     *
     * @param nOffset The starting offset value of the list of roles
     * @param nCount The maximum number of roles returned in the Response
     * @param summary Whether roles summaries is returned (not including user accounts).
     * @return The response entity is a {@link RolePaginationContainer}.
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Retrieve roles",
        notes = "Retrieves all roles on the FME Server instance.",
        response = RolePaginationContainer.class )
    @ApiResponses( {
        @ApiResponse(
            code = 200,
            message = "Success.  The list of roles is rendered in the response body." )
    } )
    @GET
    public Response rolesList(
        @ApiParam(
            "Specifies the offset to start the result, which is useful for iterative results paging."
                 + "  If specified, 'limit' must also be specified." )
        @QueryParam( "offset" )
        @DefaultValue("-1")
        int nOffset,
        @ApiParam(
            "Specifies the maximum number of results to return, which is useful for iterative results paging."
                 + "  If specified, 'offset' must also be specified." )
        @QueryParam( "limit" )
        @DefaultValue("-1")
        int nCount,
        @ApiParam( "If true, roles summaries is returned (not including user accounts). Default"
                + " is true." )
        @QueryParam( "summary" )
        @DefaultValue( "true" )
        boolean summary )
            throws FMEServerException
    {
        // Offset and limit both default to -1 when omitted. These values go unchanged into
        // roleLimit and, below, into the pagination container. For example, offset=20&limit=10
        // builds the directives from (20, 10).
        Map<String, String> directives = DirectivesBuilder.start().roleLimit( nOffset, nCount )
                .build();

        List<IFMEUserRole> userRoles;
        // summary defaults to true, so a plain GET takes the summary query. summary=false fetches
        // full roles, which the parameter description says include user accounts.
        if (summary)
        {
            userRoles = conn.getUserRoleSummaries(directives);
        }
        else
        {
            userRoles = conn.getUserRoles(directives);
        }

        // The total comes from a count with null directives, so it ignores offset and limit. The
        // container takes the limit before the offset: with offset=20, limit=10 and 57 roles in
        // all, it receives the page of roles, 57, 10 and 20.
        return Response.ok( RolePaginationContainer.create
                (
					userRoles,
                    conn.getNumUserRoles( null ),
					nCount,
					nOffset
                 ) )
			.build();
    }


    /**
     * Adds a role to the FME Server instance and assigns the given accounts to it.
     *
     * @param sName The name for the role.
     * @param vsAccounts The set of users that are assigned to the role
     * @param grantAllCatPerms Whether the new user role will have all category permissions.
     * Defaults to true if not specified.
     * @param vdtor
     */
    @SuppressWarnings( { "javadoc", "unused" } )
    @ApiOperation(
        value = "Create a role",
        notes = "Adds a role to the FME Server instance." )
    @ApiResponses( {
        @ApiResponse(
            code = 409,
            message = "The specified FME Server role already exists.",
            response = ResourceCentricResponseNode.class ),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class ),
        @ApiResponse(
            code = 201,
            message = "Success.  The role is created.  A URI is rendered in the response." )
    } )
    @POST
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response createRole(
        @ApiParam(
            value = "Name for the role",
            required = true
            )
        @FormParam( "name" )
        String sName,
        @ApiParam( "Set of accounts to assign to the role." )
        @FormParam( "accounts" )
        List<String> vsAccounts,
        @ApiParam( "Specifies whether the new user role will have all category permissions" )
        @FormParam( "allCategoryPermissions" )
        @DefaultValue("true")
        boolean grantAllCatPerms,
        @Context
        SecurityValidators vdtor )
            throws FMEServerException
    {
        // The connection builds the role object under the requested name; nothing is registered
        // until addUserRole below.
        Role role = Role.create( conn.createUserRole( sName ) );

        // The account set and the new role bean are validated before any account is applied or the
        // role is stored.
        vdtor.accountset( vsAccounts )
                .bean( role )
                .assertValid();

        // Accounts are attached only after validation, so they are already part of the role when
        // it is first added.
        role.setAccounts( vsAccounts );

        // grantAllCatPerms defaults to true, so a role created without allCategoryPermissions is
        // added with all category permissions. Sending false adds the role without that grant.
        conn.addUserRole( role.original, grantAllCatPerms );

        // Replies 201 Created with a Location URI built from the role name, and no body.
        return Response.created( context.getResource( URIBuilder.class ).created( sName )
                                        .build() )
                       .build();
    }

    @SuppressWarnings("javadoc")
    @ApiOperation(
        value = "Role Details",
        response = RoleResource.class )
    @Path( "/{role}" )
    public RoleResource role( @ApiParam( "Name of the role." )
                              @PathParam( "role" )
                                  String sRoleName )
    {
        // The sub-resource comes from the resource context so that its own fields are injected.
        // Its name is a plain field and is set by hand.
        RoleResource resource = context.getResource( RoleResource.class );
        resource.name = sRoleName;
        return resource;
    }

    /**
     * Removes a role from the FME Server instance.
     *
     * @param name The name of the role.
     * @return
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @DELETE
    public Response remove(
        @ApiParam( "Role to remove." )
        @QueryParam( "role" )
        String name )
            throws FMEServerException
    {
        // The role to delete comes from the role query parameter rather than the path. A false
        // result from the connection becomes a NotFoundException naming the role, matching DELETE
        // on the per-role resource.
        if( !conn.removeUserRole( name ) )
        {
            throw new NotFoundException(
                    MessageFormat.format( "The role \"{0}\" does not exist", name ),
                    name );
        }

        return Response.noContent().build();
    }
}
