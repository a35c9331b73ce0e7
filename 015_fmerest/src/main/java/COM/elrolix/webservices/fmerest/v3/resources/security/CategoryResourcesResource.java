/*
 * Lists the application resources of one security category as JSON, and routes requests for a
 * single resource under that category to a detail resource. The category field must be set before
 * either method runs, because both read it. list() takes every application resource from the
 * connection, filters them by the category's name and wraps the result in a pagination container.
 * resource() gets a detail resource from Jersey and hands it the resource name from the path
 * together with this category.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.FilteredResourceList;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.ResourcePaginationContainer;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Jersey resource for the application resources of a security category.
 *
 */
@Api(
    value = "",
        description = "Resources Associated"
)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CategoryResourcesResource {

    /**
     * Security category.
     */
    Category category;

    @Context
    CoreConnection conn;

    @Context
    ResourceContext context;

    /**
     * Retrieve category resources.
     * @return http information of the request. In other words, 200 indicates success and 404 indicates not found.
     * @throws COM.elrolix.fmeserver.api.FMEServerException
     */
    @GET
    @ApiOperation
        (
            value = "Retrieve all application resources of a category",
            notes = "Retrieves the set of application resources belonging to a security category.",
            response = ResourcePaginationContainer.class
        )
    @ApiResponses(value =
    {
    // Client Error
            @ApiResponse(code = 404, message = "The security category does not exist.",
                    response = BaseResponseNode.class),
    // Success
            @ApiResponse(code = 200, message = "Success.  The application resources are rendered in the response body."),
    })

    public Response list() throws FMEServerException {

        // List items
        FilteredResourceList filteredList = FilteredResourceList.create(conn, category.getName(), conn.getApplicationResources(null));
        // The filtered list goes into the pagination container, which becomes the body of a 200
        // response; failures from the connection surface as FMEServerException.
        return Response.ok(ResourcePaginationContainer.create(filteredList)).build();

    }

    /**
     * Method to address the sub-requests to category/{resources}.
     * @param sResourceName resource name.
     * @return result of the sub-resources request
     */
    @ApiOperation
        (
                value = "Resource Detail",
                response = CategoryResourceDetailResource.class
        )
    @Path("/{resource}")
    public CategoryResourceDetailResource resource(@ApiParam("Name of the resource to work with")
                                                   @PathParam("resource") String sResourceName) {

        // Created through the ResourceContext rather than with new, so the detail resource gets
        // its injected fields like this class does.
        CategoryResourceDetailResource resource = context.getResource(CategoryResourceDetailResource.class);
        resource.name = sResourceName;
        // The same Category instance is shared with the sub-resource, so it filters against the
        // category this resource was given.
        resource.category = category;
        return resource;
    }

}
