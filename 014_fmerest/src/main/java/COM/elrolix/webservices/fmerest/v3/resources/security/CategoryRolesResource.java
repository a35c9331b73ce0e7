/*
 * Lists, adds and replaces the roles assigned to a security category, and routes /{role} requests
 * to a CategoryRolePermissionsResource for one role. The code that creates this instance sets the
 * category field. Each write runs SecurityValidators on the role names, edits that Category bean,
 * then sends category.acquireIFMECategory() through conn.updateCategory. The locator fills the
 * child's fields from this category. Once the role is found, it also records the role name on the
 * EntityFactory obtained from the same ResourceContext.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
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

@Api(value="", description="Assigned Roles")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CategoryRolesResource
{
    // Not injected; the creator assigns it before any handler runs, and it is shared with the
    // child the locator returns.
    Category                   category;
    
    // Supplies instances with their @Context fields injected, here both the child resource and the
    // EntityFactory.
    @Context private ResourceContext  context;
    @Context private CoreConnection   conn;
    
    
    
    @ApiOperation(value="Retrieve roles assigned to a category", response=String.class, responseContainer="List", notes = "Retrieves a list of roles assigned to a category.")
        @ApiResponses(
                       value = {
                           @ApiResponse(code=404, message="The security category does not exist.", response=BaseResponseNode.class),
                           @ApiResponse(code=200, message="Success.  The category roles are rendered in the response body.")
                           }
                     )
    @GET
    public Response list()
    {
        // Renders the category's current roles as an AssignedRolesList. This is read-only and
        // makes no server call.
        return Response.ok( AssignedRolesList.create(category.getRoles()) ).build();
    }
    
    
    
    
    
    
    
    
    @ApiOperation(value = "Assign roles to a category", notes = "Assigns roles to a security category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified roles do not exist.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The roles are assigned.")
                    }
                    )
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response add(@FormParam("roles") @ApiParam(value="Set of role names to assign to the category.", required=true) List<String> vsRoles,
                        @Context SecurityValidators vdtor) throws FMEServerException
    {
        // Names are checked before addRoles, so an unchecked list does not reach the category
        // bean.
        vdtor.assertRolesExist(vsRoles, "roles");
        category.addRoles(vsRoles);
        // The write-back follows the edit; replace ends the same way.
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    @ApiOperation(value = "Replaces roles assigned to a category", notes = "Replaces the roles assigned to a security category.")
        @ApiResponses(
            value = {
                @ApiResponse(code=404, message="The security category does not exist.", response=BaseResponseNode.class),
                @ApiResponse(code=409, message="Some or all of the specified roles do not exist.", response=DependenciesResponseNode.class),
                @ApiResponse(code=204, message="Success.  The roles are replaced.")
                    }
                    )
    @PUT
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response replace(@FormParam("roles") @ApiParam(value="Set of role names to assign to the category.  Any currently assigned roles are replaced.", required=true) List<String> vsRoles,
                            @Context SecurityValidators vdtor) throws FMEServerException
    {
        vdtor.assertRolesExist(vsRoles, "roles");
        // Swaps the whole assignment: roles missing from vsRoles are unassigned.
        category.setRoles( vsRoles );
        conn.updateCategory(category.acquireIFMECategory());
        
        return Response.noContent().build();
    }
    
    
    
    
    
    
    
    
    
    
    @ApiOperation(value = "Category Role Permissions", response=CategoryRolePermissionsResource.class)
    @ApiResponses(value = { @ApiResponse(code=404, message="Success.  The role permissions do not exist.", response=ResourceCentricResponseNode.class)
                            }
                 )
    @Path("/{role}")
    public CategoryRolePermissionsResource permissions(@PathParam("role")
                                                             @ApiParam(value="The name of the role to work with")
                                                             String sRole )
    {
        // Both fields are set on the child before the null check; if the role is missing, the
        // child is discarded.
        CategoryRolePermissionsResource resource = context.getResource(CategoryRolePermissionsResource.class);
        resource.category = category;
        resource.permissions = category.getRolePermissions(sRole);
        
        // A null from getRolePermissions means the role has no entry in this category, which
        // becomes a 404 naming the role.
        if ( resource.permissions == null )
            throw new NotFoundException(MessageFormat.format("The permissions for role \"{0}\" do not exist", sRole), sRole);
        else
        {
            //backJoin...
            EntityFactory factory = context.getResource(EntityFactory.class);
            // Reached only when the role exists, so in this method the EntityFactory receives only
            // names of roles found in the category. It is set after the child is filled and before
            // the child is returned.
            factory.role = sRole;
            
            
            // Returns the same child instance whose fields were set above, for Jersey to dispatch
            // the rest of the path.
            return resource;
        }
    }
}
