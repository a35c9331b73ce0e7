/*
 * Serves one security resource inside a category. The package-visible name and category fields
 * must be set before any method runs, because every method reads them. get and roles both look the
 * resource up by category name and resource name and wrap the result with Resource.wrap. replace
 * validates a client-supplied Resource against those fields and saves it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

//----------------------------------------------------------------------------------------------- CategoryResourceDetailResource
@Api(
    value = "",
    description = "Resource Detail"
)
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class CategoryResourceDetailResource
{
    //================================================================================================================ instance fields
    /** Name of the resource */
    String         name;

    /** Category that owns the resource */
    Category       category;
    
    // Connection used for the lookup and the update; it is also handed to Resource.wrap.
    @Context
    CoreConnection conn;

    // Used by roles() to obtain a Jersey-injected sub-resource.
    @Context
    ResourceContext context;

    //================================================================================================================ public methods
    @GET
    @ApiOperation(
        value = "Retrieve resource information",
        notes = "Retrieves detailed information about a security resource.",
        response = Resource.class
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The security category or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The security resource is rendered in the response body."              )
    })
    public Response get()
        throws FMEServerException
    {
        // The lookup key is the owning category's name plus this resource's name.
        return Response.ok(Resource.wrap(conn, conn.getApplicationResource(category.getName(), name))).build();
    }
    
    @PUT
    @ApiOperation(
        value = "Replace resource metadata",
        notes = "Replaces the metadata of a resource with new metadata."
    )
    @ApiResponses(
        {
            // The 404 is only documented; replace itself looks nothing up before validating.
            @ApiResponse(code = 404, message = "The security category or resource does not exist.", response = BaseResponseNode.class      ),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),    
            @ApiResponse(code = 204, message = "Success.  The resource is replaced."                                                      )
        })
    public Response replace(
        @ApiParam(value = "New definition of the resource.", required = true) Resource resource,
        @Context SecurityValidators vdtor
    )
        throws FMEServerException
    {
        ((SecurityValidators) vdtor.roleset(resource.getRoles())
             .same("category", category.getName(), resource.getCategory())
             .same("name",     name,               resource.getName    ())
             .required("category", resource.getCategory())
             .required("name", resource.getName()))
             .bean(resource)
             .assertValid();

        // Reached only after the chain above passes. That chain checks the roles, that the body's
        // category and name equal this path's, that both are present, and the bean itself. A body
        // naming category X sent under category Y fails the same check and is never saved.
        conn.updateApplicationResource(resource.getOriginal());

        // 204 with an empty body.
        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Category Resource Roles",
        response = CategoryResourceRolesResource.class
    )
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The security resource does not exist.", response = BaseResponseNode.class)
    })
    @Path("/roles")
    public CategoryResourceRolesResource roles()
        throws FMEServerException
    {
        // Fetching through the resource context lets Jersey inject the sub-resource before its
        // resource field is set.
        final CategoryResourceRolesResource resource = context.getResource(CategoryResourceRolesResource.class);

        // The resource is looked up fresh here, so the roles sub-resource works on a wrapped
        // server object rather than on names.
        resource.resource = Resource.wrap(conn, conn.getApplicationResource(category.getName(), name));

        return resource;
    }
    
}
