/*
 * Handles one security category named by the path: GET renders it, and two locators pass it to the
 * role and resource sub-resources. Each entry point goes through acquireCategory, which loads the
 * category on first use, keeps it for the rest of the request, and throws a not-found error for an
 * unknown name. The creating locator must set the name field before any method runs.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityPermissionsMeta;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api ( value="", description="Individual Category Management" )
@Produces ({"application/json", "application/xml"})
@Consumes ({"application/json", "application/xml"})
public class CategoryResource 
{
	// Package-private so the locator in CategoriesResource can set it; acquireCategory reads it on
	// first load.
	String   name;
	// Cache of the loaded category; it stays null until acquireCategory first succeeds.
	Category category;
	
	@Context private SecurityPermissionsMeta spm;
	@Context private ResourceContext         context;
	@Context private CoreConnection          conn;
	
	
	private Category acquireCategory()
		throws FMEServerException
	{
		// Loading once per instance keeps get, roles and resources from repeating the server call
		// within one request.
		if (category == null)
		{
			category = Category.create( conn, spm, conn.getCategory( name ) );
			// A null from Category.create means there is no category by that name. The
			// NotFoundException carries the name, matching the 404 responses listed on each
			// method.
			if (category == null)
				throw new NotFoundException(
					MessageFormat.format( "The security category \"{0}\" does not exist", name ),
					name );
		}
		
		return category;
	}
	
	
	@GET
	@ApiOperation(
		value  = "Retrieve category metadata",
		notes  = "Retrieves the metadata of a security category.",
		response = Category.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The category is rendered in the response body." )
		} )
	public Response get()
		throws FMEServerException
	{
		return Response.ok( acquireCategory() ).build();
	}
	
	
	@Path( "/roles" )
	@ApiOperation(
		value   = "Assigned Roles",
		response = CategoryRolesResource.class )
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category does not exist.", response=BaseResponseNode.class )
		} )
	public CategoryRolesResource roles()
		throws FMEServerException
	{
		final CategoryRolesResource resource = context.getResource( CategoryRolesResource.class );
		// Acquiring before returning makes a missing category fail at this path segment, before
		// any roles method is reached; resources below does the same.
		resource.category = acquireCategory();
		return resource;
	}
	
	
	@Path( "/resources" )
	@ApiOperation(
		value   = "Resources Associated",
		response = CategoryResourcesResource.class )
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category does not exist.", response=BaseResponseNode.class )
		} )
	public CategoryResourcesResource resources()
		throws FMEServerException
	{
		final CategoryResourcesResource resource = context.getResource( CategoryResourcesResource.class );
		resource.category = acquireCategory();
		return resource;
	}
}
