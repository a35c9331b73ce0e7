/*
 * Serves the security category collection: GET lists categories with optional offset/limit paging,
 * and a path segment passes the request on to a CategoryResource for one named category. Listing
 * gives CategoryList the connection and the injected SecurityPermissionsMeta along with the
 * fetched categories.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.CategoryList;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityPermissionsMeta;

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

@Api ( value="", description="Security Categories" )
@Produces ({"application/json", "application/xml"})
@Consumes ({"application/json", "application/xml"})
public class CategoriesResource 
{
	// Supplies container-managed CategoryResource instances, so their connection, context and
	// permissions metadata get injected.
	@Context private ResourceContext context;
	@Context private CoreConnection   conn;
	
	
	@GET
	@ApiOperation(
		value  = "List categories",
		notes  = "Retrieves all security categories on the FME Server instance.",
		response = Category.class,
		responseContainer = "List")
	@ApiResponses(
		value = {
			@ApiResponse( code=200, message="Success.  The categories is rendered in the response body." )
		} )
	public Response categoriesList(
		@ApiParam(
			value = "Specifies the offset to start the result, useful for iterative results paging.  "+
					"You must also specify the 'limit' parameter if you specify the offset." )
		@QueryParam("offset") @DefaultValue("-1") int nOffset,
		
		@ApiParam(
			value = "Specifies the maximum number of results to return, useful for iterative results paging.  "+
					"This must be specified in tandem with the 'offset' parameter." )
		@QueryParam("limit") @DefaultValue("-1") int nCount,

		@Context SecurityPermissionsMeta spm
	)
		throws FMEServerException
	{
		// An absent offset or limit arrives as -1 and goes unchanged to categoryLimit. conn and
		// spm are passed to CategoryList with the result, the same arguments CategoryResource
		// gives Category.create.
		return Response.ok( CategoryList.create( conn, spm, conn.getCategories( DirectivesBuilder.start().categoryLimit( nOffset, nCount ).build() ) ) ).build();
	}
	
	
	@Path( "/{category}" )
	@ApiOperation(
		value="Individual Category Management",
		response=CategoryResource.class
	)
	public CategoryResource category( @ApiParam("The name of the cateogry to work with") @PathParam("category") String sCategoryName )
	{
		// The name is assigned after the container creates the instance and before any of its
		// methods run. CategoryResource loads the category lazily from that name, so an unknown
		// name is reported only when a method needs the category.
		final CategoryResource resource = context.getResource( CategoryResource.class );
		resource.name = sCategoryName;
		return resource;
	}
}
