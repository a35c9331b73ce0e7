/*
 * Handles a single job routing tag named by the path, reached through JobRoutesResource, which
 * sets name_ before dispatching. Reads go straight to the core connection, and every change is
 * written with updateJobRouterTag as a whole FMEJobRouterTag. The partial endpoints for engines
 * and repositories first fetch the current tag, change one list, and copy the description and the
 * other list over unchanged. Each is therefore two separate connection calls, a fetch and then an
 * update. Deletion is the only handler that turns a failed operation into NotFoundException
 * itself.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEJobRouterTag;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Tag;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Tag")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class JobRoutesTagResource {
	// Package-private so that the parent locator can set it after obtaining the instance; it is
	// not injected. Each handler uses it both to look up the tag and as the name of the rewritten
	// tag.
	String name_;
	@Context private CoreConnection conn_;
	
	@GET
    @ApiOperation(value = "Retrieve information about a job routing tag", response = Tag.class, notes = "Given a tag name, retrieve the details for the tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 404, message = "The tag does not exist.", response = BaseResponseNode.class ),
    	@ApiResponse( code = 200, message = "Success. The tag is rendered in the response body." )
    })
	public Response get() throws FMEServerException {
		// No existence check happens in this method; whatever the connection returns is wrapped by
		// Tag.create as is.
		IFMEJobRouterTag original = conn_.getJobRouterTag(name_);
		return Response.ok(Tag.create(original)).build();
	}
	
	@PUT
    @Consumes({ "application/x-www-form-urlencoded" })
    @ApiOperation(value = "Update a job routing tag", notes = "Replaces an existing job routing tag")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The tag was replaced." ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class ),
    	@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class )
    })
	public Response updateTag(
    		@ApiParam(value = "Description of the tag.") @FormParam("description") String description,
    		@ApiParam(value = "Engine assignments for tag.") @FormParam("engines") List<String> engines,
    		@ApiParam(value = "Repository assignments for tag.") @FormParam("repositories") List<String> repositories ) throws FMEServerException
	{
		// Full replacement: any description, engines or repositories missing from the form are
		// passed as received rather than kept from the existing tag, unlike the partial endpoints
		// below.
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, description, engines, repositories));
		return Response.noContent().build();
	}
	
	@Path("/engines")
    @PUT
    @Consumes({ "application/x-www-form-urlencoded" })
    @ApiOperation(value = "Set tag engine assignments", notes = "Sets or replaces the engine assignments for an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The assigned engines were replaced." ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response updateEngines(
    		@ApiParam(value = "Engine assignments for tag.") @FormParam("engines") List<String> engines ) throws FMEServerException
	{
		// Only the engines change. The description and repository assignments are copied from the
		// freshly read tag so that the whole-tag update does not drop them.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), engines, tag.getRepositoryAssociations()));
		return Response.noContent().build();
	}
	
	@Path("/engines")
    @POST
    @Consumes({ "application/x-www-form-urlencoded" })
    @ApiOperation(value = "Assign engine instances", notes = "Assigns engine instances to an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The engine instances were assigned." ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response addEngines(
    		@ApiParam(value = "Engine assignments to add.", required = true) @FormParam("engines") List<String> enginesToAdd ) throws FMEServerException
	{
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// The fetched engine list is appended to in place, with no duplicate filtering, e.g.
		// assigned [a, b] plus posted [b, c] sends [a, b, b, c].
		List<String> assignedEngines = tag.getEngineAssociations();
		assignedEngines.addAll(enginesToAdd);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), assignedEngines, tag.getRepositoryAssociations()));
		return Response.noContent().build();
	}
	
	@Path("/engines/{engine}")
    @DELETE
    @ApiOperation(value = "Remove engine instance assignment", notes = "Removes an engine instance assignment from an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The engine instance assignment was removed." ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response removeEngine(
    		@ApiParam(value = "Engine assignment to remove.") @PathParam("engine") String engine ) throws FMEServerException, NotFoundException
	{
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// List.remove(Object) drops only the first matching entry. If the engine is not assigned,
		// the list stays as it was and the update is still sent, so the response is 204 either
		// way.
		List<String> oldEngines = tag.getEngineAssociations();
		oldEngines.remove(engine);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), oldEngines, tag.getRepositoryAssociations()));
		return Response.noContent().build();
	}
	
	@Path("/repositories")
    @PUT
    @Consumes({ "application/x-www-form-urlencoded" })
    @ApiOperation(value = "Set tag repository assignments", notes = "Sets or replaces the repository assignments for an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The assigned repositories were replaced." ),
    	@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response updateRepositories(
    		@ApiParam(value = "Repository assignments for tag.") @FormParam("repositories") List<String> repositories ) throws FMEServerException
	{
		// Mirror of updateEngines: the engines are carried over from the current tag and only the
		// repositories are replaced.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), repositories));
		return Response.noContent().build();
	}
	
	@DELETE
    @ApiOperation(value = "Delete a job routing tag", notes = "Deletes an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success.  The job routing tag was removed" ),
    	@ApiResponse( code = 404, message = "The requested job routing tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response remove() throws FMEServerException, NotFoundException {
		// The boolean result decides the outcome: false becomes a NotFoundException carrying the
		// tag name, and true gives 204 with no body.
		if ( ! conn_.removeJobRouterTag(name_) )
			throw new NotFoundException(MessageFormat.format("Tag {0} could not be deleted", name_), name_);
		return Response.noContent().build();
	}
	
	@Path("/repositories")
    @POST
    @Consumes({ "application/x-www-form-urlencoded" })
    @ApiOperation(value = "Assign repositories", notes = "Assigns repositories to an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The assigned repositories were assigned." ),
    	@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response addRepositories(
    		@ApiParam(value = "Repository assignments for tag.") @FormParam("repositories") List<String> repositories ) throws FMEServerException
	{
		// Same read-append-write as addEngines, on the repository list: the posted repositories
		// are appended with no duplicate filtering.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		List<String> oldRepositories = tag.getRepositoryAssociations();
		oldRepositories.addAll(repositories);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), oldRepositories));
		return Response.noContent().build();
	}
	
	@Path("/repositories/{repository}")
    @DELETE
    @ApiOperation(value = "Removes repository assignment", notes = "Removes a repository assignment from an existing job routing tag.")
    @ApiResponses({ 
    	@ApiResponse( code = 204, message = "Success. The repository assignment was removed." ),
    	@ApiResponse( code = 404, message = "The requested tag does not exist or the repository does not exist.", response = ResourceCentricResponseNode.class )
    })
	public Response removeRepository(
    		@ApiParam(value = "Repository assignment to remove.") @PathParam("repository") String repository ) throws FMEServerException
	{
		// As with removeEngine, only the first matching repository is dropped. An unassigned
		// repository leaves the list as it was, yet the tag is still rewritten.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		List<String> oldRepositories = tag.getRepositoryAssociations();
		oldRepositories.remove(repository);
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), oldRepositories));
		return Response.noContent().build();
	}
}
