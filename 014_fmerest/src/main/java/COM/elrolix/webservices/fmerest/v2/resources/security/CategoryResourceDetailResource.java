/*
 * Handles one application resource within a category: GET renders it, PUT replaces its definition,
 * and a locator passes it to a role sub-resource. The name, category and parent fields are set by
 * the locator that creates this instance. acquireResource loads the resource by category and name
 * on first use and caches it. PUT validates the body against the path, checks that the resource
 * exists, sends the update, then reloads and caches the stored version for the response.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api ( value="", description="Resource Detail" )
@Produces ({"application/json", "application/xml"})
@Consumes ({"application/json", "application/xml"})
public class CategoryResourceDetailResource 
{
	// Resource name from the path. Together with category.getName() it forms the lookup key and
	// the identity the PUT body must match.
	String                       name;
	Category                     category;
	CategoryResourcesResource    parent;
	@Context CoreConnection      conn;
	@Context ResourceContext     context;
	
	// Cache filled by acquireResource and replaced after a successful PUT.
	private Resource resource;
	private Resource acquireResource()
		throws FMEServerException
	{
		if (resource == null)
		{
			resource = Resource.wrap( conn, conn.getApplicationResource( category.getName(), name ) );
			// A null wrapper means the server has no such resource. The not-found id joins
			// category and name with a slash, e.g. "A/r1".
			if (resource == null)
				throw new NotFoundException(
					MessageFormat.format( "The security application resource \"{0}\" of \"{1}\" does not exist", name, category.getName() ),
					category.getName() + '/' + name );
		}
		
		return resource;
	}
	
	
	@GET
	@ApiOperation(
		value  = "Retrieve resource information",
		notes  = "Retrieves detailed information about a security resource.",
		response = Resource.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The security resource is rendered in the response body." )
		} )
	public Response get()
		throws FMEServerException
	{
		return Response.ok( acquireResource() ).build();
	}
	
	
	@PUT
	@ApiOperation(
		value  = "Replace resource metadata",
		notes  = "Replaces the metadata of a resource with new metadata.",
		response = Resource.class
	)
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security category or resource does not exist.", response=BaseResponseNode.class ),
			@ApiResponse( code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class ),
			@ApiResponse( code=200, message="Success.  The resource is replaced and is rendered in the response body." )
		} )
	public Response replace(
		@ApiParam( value="New definition of the resource.", required=true ) Resource resource,
		@Context SecurityValidators vdtor
	)
		throws FMEServerException
	{
		// The same checks tie the body to the URL: if the URL names resource r1 and the body names
		// r2, the name check fails. Required and bean checks run as well, and assertValid comes
		// before any server call.
		vdtor.roleset( resource.getRoles() )
			.same( "category", category.getName(), resource.getCategory() )
			.same( "name",     name,               resource.getName() )
			.required( "category", resource.getCategory() )
			.required( "name",     resource.getName() )
			.bean( resource )
			.assertValid();
		
		// Called only for its not-found error, so no update is sent for a resource that does not
		// exist; the return value is not used.
		acquireResource();
		conn.updateApplicationResource( resource.getOriginal() );
		// Reloading replaces the cache with the server's stored state instead of the submitted
		// body.
		this.resource = Resource.wrap( conn, conn.getApplicationResource( category.getName(), name ) );
		
		return Response.ok( this.resource ).build();
	}
	
	
	@Path( "/roles" )
	@ApiOperation(
		value   = "Category Resource Roles",
		response = CategoryResourceRolesResource.class )
	@ApiResponses(
		value = {
			@ApiResponse( code=404, message="The security resource does not exist.", response=BaseResponseNode.class )
		} )
	public CategoryResourceRolesResource roles()
		throws FMEServerException
	{
		final CategoryResourceRolesResource resource = context.getResource( CategoryResourceRolesResource.class );
		// Acquiring here makes a missing resource fail at this segment, before any role method
		// runs.
		resource.resource = acquireResource();
		return resource;
	}
}
