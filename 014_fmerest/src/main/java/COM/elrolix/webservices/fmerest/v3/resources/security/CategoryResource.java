/*
 * Per-category resource, addressed by the `name` its parent assigns. Each method looks the
 * category up by that name and builds a `Category` bean from the result together with `conn` and
 * `spm`. The GET handler returns the bean. The `/roles` and `/resources` locators hand the bean to
 * a sub-resource obtained from the context, so the lookup happens when the route is resolved,
 * before the sub-resource's method runs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityPermissionsMeta;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value="", description="Individual Category Management")
@Produces({"application/json"})
@Consumes({"application/json"})
public class CategoryResource {

	// Package-private so the parent locator can assign it; it is not injected and must be set
	// before any method here runs.
	String name;
	@Context private SecurityPermissionsMeta spm;
	@Context private ResourceContext context;
	@Context private CoreConnection conn;
	
    @ApiOperation(
        value = "Retrieve category metadata",
        notes = "Retrieves the metadata of a security category.",
        response = Category.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The security category does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The category is rendered in the response body.")
    })
	@GET
	public Response get() throws FMEServerException {
		// The category is looked up again on each call rather than cached, so the response
		// reflects the server at request time.
		return Response.ok(
				Category.create(conn, spm, conn.getCategory(name))
			).build();
	}

    @ApiOperation(value = "Assigned Roles", response = CategoryRolesResource.class)
    @ApiResponses(value = { 
    		@ApiResponse(code = 404, message = "The security category does not exist.", response = BaseResponseNode.class)
    })	
    @Path("/roles")
	public CategoryRolesResource roles() throws FMEServerException {
		CategoryRolesResource cRoles = context.getResource(CategoryRolesResource.class);
		// The category is resolved here, during routing, so the sub-resource receives a ready
		// bean; if this lookup throws, its handler never runs.
		cRoles.category = Category.create(conn, spm, conn.getCategory(name));
		return cRoles;
	}	

    @ApiOperation(value = "Resources Associated", response = CategoryResourcesResource.class)
    @ApiResponses(value = { 
    		@ApiResponse(code = 404, message = "The security category does not exist.", response = BaseResponseNode.class)
    })	
    @Path("/resources")
	public CategoryResourcesResource resources() throws FMEServerException {
		CategoryResourcesResource cResources = context.getResource(CategoryResourcesResource.class);
		// Same pattern as the roles locator: resolve the category, then pass it to the injected
		// sub-resource.
		cResources.category = Category.create(conn, spm, conn.getCategory(name));
		return cResources;
	}	
	
	// Public no-argument constructor, which the container uses to create the instance before
	// injecting its fields.
	public CategoryResource() {}
}
