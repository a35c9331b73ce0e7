/*
 * Lists, adds and replaces the roles assigned to one application resource, and routes /{role}
 * requests to a CategoryResourceRolePermissionsResource for a single role. The code that creates
 * this instance sets the resource field. Each write checks the role names with SecurityValidators,
 * edits that Resource bean, then sends resource.getOriginal() through the injected connection. The
 * locator at the end passes this same Resource instance to the child, so edits made there act on
 * this resource.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.AssignedRolesList;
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

@Api(value="", description="Category Resource Roles")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CategoryResourceRolesResource
{
    // Not injected; it is package-private so the creating locator can set it before a request
    // method runs. Every handler here dereferences it.
    Resource                   resource;
    
    // Used to obtain child resource instances with their own @Context fields injected.
    @Context private ResourceContext  context;
    @Context private CoreConnection   conn;
    
    
    
    @ApiOperation(value="Retrieve roles assigned to a resource", response=String.class, responseContainer="List", notes = "Retrieves the roles assigned to a resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=200, message="Success.  The assigned roles are rendered in the response body.")
                    }
                    )
    @GET
    public Response list()
    {
        // Wraps the resource's current roles in an AssignedRolesList for the JSON body. This is
        // read-only and makes no server call.
        return Response.ok( AssignedRolesList.create(resource.getRoles()) ).build();
    }
    
    
    
    
    
    
    
    @ApiOperation(value = "Assign roles to a resource", notes = "Assigns roles to a resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified roles do not exist.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The new roles are assigned.")
                    }
                    )
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response add(@FormParam("roles") @ApiParam(value="Set of roles to assign to the resource.", required=true) List<String> vsRoles,
                        @Context SecurityValidators vdtor) throws FMEServerException
    {
        // Checked before addRoles, so no unvalidated name reaches the bean.
        vdtor.assertRolesExist(vsRoles, "roles");
        resource.addRoles(vsRoles);
        // Persists after the edit; replace ends with the same write-back.
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    @ApiOperation(value = "Replace roles assigned to a resource", notes = "Replaces the roles assigned to a resource.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified roles do not exist.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The role assignments are replaced.")
                    }
                    )
    @PUT
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response replace(@FormParam("roles") @ApiParam(value="Set of roles to assign to the resource.  Any roles currently assigned are replaced.", required=true)
                                List<String> vsRoles,
                            @Context SecurityValidators vdtor) throws FMEServerException
    {
        vdtor.assertRolesExist(vsRoles, "roles");
        // Unlike addRoles, this swaps the whole assignment, so any role left out of vsRoles is
        // unassigned.
        resource.setRoles( vsRoles );
        conn.updateApplicationResource(resource.getOriginal());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    @ApiOperation(value = "Resource Role Permissions", response=CategoryResourceRolePermissionsResource.class)
    @Path("/{role}")
    public CategoryResourceRolePermissionsResource permissions(@PathParam("role")
                                                                     @ApiParam(value="The name of the role to work with")
                                                                     String sRole  )
    {
        // The local named resource shadows the field, which is why the following lines use
        // this.resource for the parent's bean.
        CategoryResourceRolePermissionsResource resource = context.getResource(CategoryResourceRolePermissionsResource.class);
        resource.resource    = this.resource;
        // The fields are set before the null check; when the lookup finds no entry, the
        // half-filled child is simply never returned.
        resource.permissions = this.resource.getRolePermissions(sRole);
        
        if ( resource.permissions == null )
            throw new NotFoundException(MessageFormat.format("No such role \"{0}\" in the {1} resource", sRole, this.resource.getName()), sRole);
        else
            return resource;
    }
}
