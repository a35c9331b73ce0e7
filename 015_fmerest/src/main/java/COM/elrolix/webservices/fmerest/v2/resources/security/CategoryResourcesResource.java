/*
 * Serves the application resources of one security category as a JAX-RS sub-resource. The
 * connection and resource context are injected, and the category field is set by whoever hands
 * this object out. list fetches application resources in pages and renders them as a ResourceList
 * labelled with the category name, and resource hands off to a detail sub-resource for a single
 * name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.ResourceList;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Resources Associated")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class CategoryResourcesResource
{
	// Not injected: it must be set before list runs, or category.getName() throws
	// NullPointerException.
	Category category;

	@Context
	CoreConnection conn;
	@Context
	ResourceContext context;

	@ApiOperation(value = "Retrieve all application resources of a category", notes = "Retrieves the set of application resources belonging to a security category.", response = Resource.class, responseContainer = "List")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "The security category does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The application resources is rendered in the response body.") })
	@GET
	public Response list(
		@ApiParam(value = "Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset.") @QueryParam("offset") @DefaultValue("-1") int nOffset,

		@ApiParam(value = "Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter.") @QueryParam("limit") @DefaultValue("-1") int nCount)
		throws FMEServerException
	{
		// Offset and limit default to -1 and are passed unchanged to appresLimit; the category
		// name goes to ResourceList.create along with the fetched resources.
		return Response.ok(ResourceList.create(conn, category.getName(), conn.getApplicationResources(DirectivesBuilder.start().appresLimit(nOffset, nCount).build()))).build();
	}

    @ApiOperation(value = "Resource Detail", response = CategoryResourceDetailResource.class)
    @Path("/{resource}")
	public CategoryResourceDetailResource resource(
		@ApiParam(value = "Name of the resource to work with") @PathParam("resource") String sResourceName)
    {
		// Taken from the ResourceContext rather than constructed, so its @Context fields are
		// injected; the path name, the category and this parent are then set by hand before Jersey
		// dispatches to it.
		CategoryResourceDetailResource resource = context.getResource(CategoryResourceDetailResource.class);
		resource.name = sResourceName;
		resource.category = category;                
		resource.parent = this;
		return resource;
    }
}
