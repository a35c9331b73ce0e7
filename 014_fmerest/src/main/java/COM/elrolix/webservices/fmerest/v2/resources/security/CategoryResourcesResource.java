/*
 * Lists the application resources of one security category and locates a single resource by name
 * for deeper paths. The category field must be set before a request reaches this class, since both
 * methods read it. list passes the category name and the paging values to the core connection and
 * wraps the result in a ResourceList. resource hands the name, the category and this parent to a
 * CategoryResourceDetailResource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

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

/**
 * Application resources belonging to a security category.
 */
@Api(value = "", description = "Resources Associated")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class CategoryResourcesResource
{
	// PATH PARAMS ============================================================
	
	/**
	 * The originating parent category.
	 */
	Category category;
	
	// CONTEXT / INJECTION ====================================================

	@Context
	CoreConnection conn;
	
	// Used by resource to obtain container-built sub-resources whose @Context fields are injected.
	@Context 
	ResourceContext context;
	
	// REST / SWAGGER =========================================================
	
	@ApiOperation(
			value = "Retrieve all application resources of a category",
			notes = "Retrieves the set of application resources belonging to a security category.",
			response = Resource.class,
			responseContainer = "List" )
	@ApiResponses(value = {
			@ApiResponse(
					code = 404,
					message = "The security category does not exist.",
					response = BaseResponseNode.class),
			@ApiResponse(
					code = 200,
					message = "Success.  The application resources is rendered in the response body.") })
	@GET
	public Response list(
			@ApiParam("Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset.")
			@QueryParam("offset") @DefaultValue("-1") int nOffset, 
			@ApiParam("Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter.")
			@QueryParam("limit") @DefaultValue("-1") int nCount)
		throws FMEServerException
	{
		// An omitted offset or limit arrives as -1 and is passed to the core unchanged. The core
		// call takes the limit before the offset, so the two values go in the reverse of their
		// query order.
		return Response.ok(
				ResourceList.create(
						conn, 
						category.getName(), 
						conn.getApplicationResources(
								category.getName(), 
								nCount, 
								nOffset) ) ).build();
	}
	
	@ApiOperation(
			value = "Resource Detail",
			response = CategoryResourceDetailResource.class)
	@Path("/{resource}")
	public CategoryResourceDetailResource resource(
			@ApiParam("Name of the resource to work with")
			@PathParam("resource") String sResourceName)
	{
		// No lookup or existence check happens here. The name is stored on the sub-resource
		// exactly as given, and parent is set to this instance.
		CategoryResourceDetailResource resource =
				context.getResource( CategoryResourceDetailResource.class );
		resource.name = sResourceName;
		resource.category = category;
		resource.parent = this;
		
		return resource;
	}
}
