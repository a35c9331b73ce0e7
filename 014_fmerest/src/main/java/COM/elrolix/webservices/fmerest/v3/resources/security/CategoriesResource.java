/*
 * Root resource for security categories. It returns every category in one call and locates the
 * per-category sub-resource by name. The sub-resource is taken from the injected `ResourceContext`
 * so that its injected fields are filled, and the category name is then assigned to it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.CategoryList;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityPermissionsMeta;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value="", description="Security Categories")
@Produces({"application/json"})
@Consumes({"application/json"})
public class CategoriesResource {
	
	// Both fields are injected per request by the container.
	@Context private ResourceContext context;
	@Context private CoreConnection conn;

    @ApiOperation(
    	value = "List categories",
        notes = "Retrieves all security categories on the FME Server instance.",
        response = Category.class,
        responseContainer = "List")
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success.  The categories are rendered in the response body.")
    })
	@GET
	public Response categoriesList(@Context SecurityPermissionsMeta spm) throws FMEServerException {
		// All categories are fetched in one call; `CategoryList.create` also receives `conn` and
		// `spm` to build each entry.
		return Response
				.ok(CategoryList.create(conn, spm, conn.getCategories()))
				.build();
	}
	
    @ApiOperation(value = "Individual Category Management", response = CategoryResource.class)
	@Path("/{category}")
	public CategoryResource category(@ApiParam(value = "The name of the category to work with")
										@PathParam("category") String sCategoryName) {
		// Obtained through the context rather than constructed, so `conn`, `spm` and `context` on
		// the new instance are injected; `name` is set afterwards and all of its methods rely on
		// it.
		CategoryResource categoryResource = context.getResource(CategoryResource.class);
		categoryResource.name = sCategoryName;
		return categoryResource;
	}
}
