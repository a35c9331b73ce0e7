/*
 * Handles one role, identified by the path name that RolesResource assigns after construction. get
 * renders the role, put rebuilds it with a new account set, remove deletes it on the server, and
 * accounts hands off to RoleAccountsResource. acquireRole loads the role through the connection,
 * caches it in the role field, and turns a missing role into a NotFoundException, so get, put and
 * accounts all go through it. put clears the cache after writing so the rendered role is fetched
 * again.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Role;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * An individual role.
 */
@Api(value = "",
        description = "Role Details")
@Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class RoleResource {
    
    // Path role name, set by RolesResource.role before dispatch; every lookup, creation and
    // removal in this class uses it.
    String name;

    // Used to obtain the accounts subresource so that the container injects its fields.
    @Context private ResourceContext context;
    @Context private CoreConnection conn;

    // Cache filled by acquireRole; null means not yet loaded, or cleared by put to force a reload.
    private Role role;

    /**
     * Get the role if it exists.    Otherwise throw a NotFoundException
     * 
     * @return the role
     * @throws FMEServerException
     */
    private Role acquireRole() throws FMEServerException {
        // Loads only on the first call; later calls on the same instance return the cached bean
        // without another lookup.
        if (role == null) {

            role = Role.create(conn.getUserRole(name));

            // A null from Role.create is treated as the role not existing and reported as a 404
            // carrying the name.
            if ( role == null ) {
                throw new NotFoundException(MessageFormat.format(
                    "The security role \"{0}\" does not exist", name), name);
            }
        }
        return role;
    }
    
    /**
     * @return Role identified by the input path parameter name.
     * @throws FMEServerException
     */
    @ApiOperation(value = "Retrieve role details",
            notes = "Retrieves the details of a role.",
            response = Role.class )
    @ApiResponses(value = {@ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 200,
                                   message = "Success.  The role is rendered in the response body.") })
    @GET
    public Response get() throws FMEServerException {
            // A missing role leaves acquireRole as a NotFoundException, which gives the 404 listed
            // above.
            return Response.ok(
                    acquireRole()).build();
    }
    
    /**
     * @return Newly replaced role.
     * @throws FMEServerException
     */
    @ApiOperation(value = "Replace role metadata",
            notes = "Replaces the metadata of a role with new metadata.",
            response=Role.class)
    @ApiResponses(value = {@ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class),
                           @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.",
                                        response = ValidationResponseNode.class),
                           @ApiResponse(
                                                         code = 200,
                                                         message = "Success.  The role is replaced and is rendered in the response body.") })
    @PUT
    @Consumes("application/x-www-form-urlencoded")
    public Response put(@ApiParam("Identifies the role to be replaced") @FormParam("name") String sName,
                        @Deprecated @FormParam("role") String sDeprecatedRoleName,
                        @ApiParam("Set of account names to replace the ones currently assigned to the role.") @FormParam("accounts") List<String> vsAccounts,
                        @Context SecurityValidators vdtor)
            throws FMEServerException {

        // "name" is preferred over the deprecated "role"
        if ( sName == null )
            sName = sDeprecatedRoleName;

        // This local variable shadows the role field. acquireRole() reports a missing path role
        // first, and the bean is built from the same path name.
        acquireRole();
        // Builds a fresh bean for the path name rather than editing the cached one, so the given
        // account set replaces whatever was assigned.
        Role role = Role.create(conn.createUserRole(name));
        role.setAccounts(vsAccounts);
        // Validation runs after the accounts are set on the bean and before anything is written,
        // so an invalid request leaves the server role unchanged.
        vdtor.accountset(vsAccounts).bean(role).assertValid();

        conn.updateUserRole(role.original);
        // Clearing the cache makes the next acquireRole fetch again instead of returning the bean
        // loaded before the update.
        this.role = null;
        // re-acquire the role so the stored state is rendered
        return Response.ok(acquireRole()).build();
    }

    
    // Deletes through the connection without acquiring the role first; a false result from
    // removeUserRole is the only not-found signal.
    @ApiOperation(value = "Remove a role",
            notes = "Removes a role from the FME Server instance.")
    @ApiResponses(value = {@ApiResponse(
            code = 404,
            message = "The role does not exist.",
            response = BaseResponseNode.class),
                           @ApiResponse(
                                   code = 204,
                                   message = "Success.  The role is removed. The response body is empty.") })
    @DELETE
    public Response remove() throws FMEServerException {

        if (!conn.removeUserRole(name))
            throw new NotFoundException(MessageFormat.format(
                    "The security role \"{0}\" does not exist", name), name);

        // Answers 204 with an empty body.
        return Response.noContent().build();
    }
    
    @ApiOperation(value = "Assigned Role Accounts",
            response = RoleAccountsResource.class
    )
    @ApiResponses(value = {@ApiResponse(
            code = 404, message = "The specified role does not exist.", response = ResourceCentricResponseNode.class) })
    @Path("/accounts") 
    public RoleAccountsResource accounts() throws FMEServerException
    {
        // Taken from the resource context so that its connection is injected; its role field is
        // not injected and is assigned by hand below.
        RoleAccountsResource resource = 
            context.getResource(RoleAccountsResource.class);
        // acquire now so that a missing role is reported as not found
        resource.role = acquireRole();
        return resource;
    }

}
