/*
 * Lists the application resources of one security category page by page, and routes /{resource}
 * requests to a CategoryResourceDetailResource. The code that creates this instance sets the
 * category field; both methods only read its name or pass it on. Listing makes two server calls,
 * one for the page and one for the total, and hands both to ResourcePaginationContainer along with
 * the paging values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.ResourcePaginationContainer;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Resources Associated")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CategoryResourcesResource
{
    // Assigned by the creating locator, not injected; it must be set before list or resource runs.
    Category        category;
    
    @Context         CoreConnection  conn;
    @Context         ResourceContext context;
    
    
    
    @ApiOperation(value="Retrieve all application resources of a category", response=ResourcePaginationContainer.class, notes = "Retrieves the set of application resources belonging to a security category.")
        @ApiResponses(
                       value = {
                           @ApiResponse(code=404, message="The security category does not exist.", response=BaseResponseNode.class),
                           @ApiResponse(code=200, message="Success.  The application resources are rendered in the response body.")
                           }
                     )
    @GET
    public Response list( @QueryParam("offset") @DefaultValue("-1") @ApiParam(value="Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") int offset,
                          @QueryParam("limit")  @DefaultValue("-1")  @ApiParam(value="Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") int    limit )
        throws FMEServerException
    {
        // Note the argument order: limit comes before offset here, the reverse of the query
        // string. With ?offset=20&limit=10 the call is getApplicationResources(name, 10, 20). A
        // parameter missing from the query arrives as -1 and is passed through unchanged.
        List<IFMEApplicationResource> appResources = conn.getApplicationResources( category.getName(), limit, offset );
        // Counted separately from the page so the container can report the full total even when
        // only a slice is returned.
        long                          totalCount    = conn.getNumApplicaitonResources( category.getName() );
        // The container receives limit and offset in the same limit-then-offset order as the fetch
        // above.
        return Response.ok( ResourcePaginationContainer.create(appResources, totalCount, limit, offset) ).build();
    }
    
    
    
    
    @ApiOperation(value = "Resource Detail", response=CategoryResourceDetailResource.class)
    @Path("/{resource}")
    public CategoryResourceDetailResource resource( @PathParam("resource")
                                                          @ApiParam(value="Name of the resource to work with")
                                                          String sResourceName )
    {
        // No existence check is made here: the name is stored exactly as given, and a child is
        // returned for any path value.
        CategoryResourceDetailResource resource = context.getResource(CategoryResourceDetailResource.class);
        resource.name     = sResourceName;
        resource.category = category;
        
        return resource;
    }
}
