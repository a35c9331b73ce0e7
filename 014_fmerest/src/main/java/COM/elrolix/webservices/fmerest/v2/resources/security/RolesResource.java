/*
 * Top-level roles collection. It lists roles with optional paging, creates a role from form
 * fields, and locates a RoleResource for a single role name. Creation builds a Role bean,
 * validates its accounts, checks that the name is free and only then adds the role on the server.
 * It answers 201 with a URI from URIBuilder and the bean as the body. The locator copies the path
 * name into the RoleResource field, which that class relies on for every operation.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Role;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.RoleList;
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

@Api(value = "",
        description = "Roles Management")
@Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class RolesResource {
    
    // Supplies the URIBuilder used for the created location and the RoleResource instances
    // returned by the locator.
    @Context private ResourceContext context;
    
    // Connection used for listing, creating, checking and adding roles.
    @Context private CoreConnection conn;


    /**
     * Retrieve collection of user roles, possibly filtered using
     * pagination directives.
     *                             
     * @param nOffset pagination offset; -1 when not given
     * @param nCount  maximum number of requested roles (may return fewer)
     * @return the RoleList depicting the filtered roles
     * @throws FMEServerException
     */
    @ApiOperation(value = "Retrieve roles",
                  notes = "Retrieves all of the roles on the FME Server instance.",
                  response = Role.class,
                  responseContainer = "List")
    @ApiResponses(value = { @ApiResponse(
                                   code = 200,
                                   message = "Success.  The list of roles is rendered in the response body.") })
    @GET
    public Response rolesList(
            @ApiParam("Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset.") @QueryParam("offset") @DefaultValue("-1") int nOffset,
            @ApiParam("Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter.") @QueryParam("limit") @DefaultValue("-1") int nCount)
            throws FMEServerException {
        // Both values are handed unchanged to roleLimit. An omitted parameter arrives as -1
        // through @DefaultValue, so for example ?limit=10 alone yields roleLimit(-1, 10).
        return Response.ok(
            RoleList.create(conn.getUserRoles(
            DirectivesBuilder.start().roleLimit(
                nOffset, nCount).build()))).build();
    }



    /**
     * Adds a role.
     * 
     * @param sName identifies role to be created (required)
     * @param sDeprecatedRoleName deprecated field
     * @param vsAccounts optionally indicates accounts to assign role
     * 
     * @return created role meta DTO
     */
    @ApiOperation(value = "Create a role",
                  notes = "Adds a new user role to the FME Server instance.",
                  response = Role.class)
    @ApiResponses(value = { @ApiResponse(
                                   code = 409,
                                   message = "The specified role already exists.",
                                   response = ResourceCentricResponseNode.class),
                           @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.",
                                        response = ValidationResponseNode.class),
                           @ApiResponse(
                                   code = 201,
                                   message = "Success.  The role is created.  A URI and information about the role is rendered in the response.") })
    @POST
    @Consumes("application/x-www-form-urlencoded")
    public Response createRole(
            @ApiParam(value = "Name for the new role", required = true) @FormParam("name") String sName,
            @Deprecated @FormParam("role") String sDeprecatedRoleName,
            @ApiParam("Set of account names to assign to the role.") @FormParam("accounts") List<String> vsAccounts,
            @Context SecurityValidators vdtor)
            throws FMEServerException {

        // "name" is preferred over the deprecated "role"
        if ( sName == null  )
            sName = sDeprecatedRoleName;

        // The bean is built from createUserRole with the chosen name before the existence check
        // below.
        Role role = Role.create(conn.createUserRole(sName));
        // Validation here precedes setAccounts, the reverse of the order in RoleResource.put, and
        // an invalid request ends before the name is checked or anything is added.
        vdtor.accountset(vsAccounts).bean(role).assertValid();
        // The accounts are set on the bean before addUserRole, so the role and its assignments
        // reach the server in one call.
        role.setAccounts(vsAccounts);
        
        // check for existence before adding
        if ( conn.userRoleExists(sName) )
            throw new ConflictException(MessageFormat.format(
                    "A user role already exists with the name \"{0}\"", sName), sName, 
                    ResourceCentricResponseNode.Reason.exists);
        else
            conn.addUserRole(role.original);

        // The Location header is built by URIBuilder from the role name, and the bean is rendered
        // as the body.
        return Response.created(
                context.getResource(URIBuilder.class).created(sName).build()
                ).entity(role).build();
    }


    @ApiOperation(value = "Role Details",
                  response = RoleResource.class)
    @Path("/{role}")
    public RoleResource role(
        @ApiParam("Name of the role.")  @PathParam("role") String sRoleName)
    {
        // Taken from the context so that its injected fields are filled; the name is set
        // afterwards because it comes from the path, not from injection.
        RoleResource resource = context.getResource(RoleResource.class);
        resource.name = sRoleName;
        return resource;
    }
}
