/*
 * Serves one job routing tag whose name is stored in name_, which
 * JobRoutesResource.jobRoutesTagResource sets after obtaining this object from the resource
 * context, so every handler here relies on that assignment happening before it runs. Each handler
 * goes through conn_. Whole-tag replacement and deletion act on the server directly. The engine
 * and repository handlers do a read-modify-write: they fetch the current tag, change one list, and
 * write back a new FMEJobRouterTag that carries over the other fields.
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
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "",description = "Tag")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class JobRoutesTagResource {
	
	// Package-private so the parent resource can set it. It is null until then, and every handler
	// passes it to conn_ as the tag key.
	String name_ = null;
	
	// Injected connection to the server, used for every tag lookup, update and removal.
	@Context  private CoreConnection conn_;
		
	/**
	 * Retrieve details for the tag.
	 * 
	 * @return Information about a job routing tag.
	 * @throws FMEServerException 
	 */
	@ApiOperation(
			value = "Retrieve information about a job routing tag",
			response = Tag.class,
			notes = "Given a tag name, retrieve the details for the tag.")
	@ApiResponses(value = { 
			@ApiResponse( code = 404, message = "The tag does not exist.", response = BaseResponseNode.class ), 
			@ApiResponse( code = 200, message = "Success. The tag is rendered in the response body.")})
	@GET
	public Response get() throws FMEServerException {
		// Looks up the tag named by name_ in the URL path.
		IFMEJobRouterTag original = conn_.getJobRouterTag(name_);
		// Converts the server's tag interface into the Tag bean that is rendered as JSON.
		return Response.ok(Tag.create(original)).build();
	}
	
	/**
	 * Replaces an existing job routing tag.
	 * 
	 * @param description Description of the tag.
	 * @param engines Engine containers assigned to the tag.
	 * @param repositories Repositories assigned to the tag.
	 * @param priority Priority for the tag.  Must be a integer between 1 and 10.
	 * @throws FMEServerException 
	 */
	@ApiOperation(
			value = "Update a job routing tag",
			notes = "Replaces an existing job routing tag")
    @ApiResponses(value = {
        @ApiResponse( code = 204, message = "Success. The tag was replaced."),
        @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class),
        @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class )
        })
    @PUT
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response updateTag(
    	@ApiParam("Description of the tag.")               		                   @FormParam("description")  String description,
    	@ApiParam("Engine assignments for tag.")                                   @FormParam("engines")      List<String> engines,
    	@ApiParam("Repository assignments for tag.")          		                   @FormParam("repositories") List<String> repositories,
    	@ApiParam("Priority for the tag. Priority values must be integers between 1 and 10.")
    	                                                                           @FormParam("priority")     @DefaultValue("5") int priority
	) throws FMEServerException {    
        // Replaces the whole tag rather than merging. A field left out of the form is not kept
        // from the stored tag, and an omitted priority becomes 5 because of @DefaultValue; for
        // example, a PUT that sends only a description also resets a priority of 8 to 5.
        conn_.updateJobRouterTag(new FMEJobRouterTag(name_, description, engines, repositories, priority ) );
        // 204 with no body, since the caller already has the values it sent.
        return Response.noContent().build();
	}       
	
	// Replaces only the engine list, unlike updateTag, which replaces every field.
	@ApiOperation(
			value = "Set tag engine assignments",
			notes = "Sets or replaces the engine assignments for an existing job routing tag.")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Success. The assigned engines were replaced."),
        @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class)
        })
	@PUT
    @Path("/engines")
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response updateEngines(
    	@ApiParam("Engine assignments for tag.") @FormParam("engines") List<String> engines
	) throws FMEServerException {   	
        // Reads the stored tag so its description, repositories and priority can be carried over
        // unchanged.
        IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
        // Only the engines list comes from the request; the other four fields are copied from the
        // stored tag.
        conn_.updateJobRouterTag( new FMEJobRouterTag(name_, tag.getDescription(), engines, tag.getRepositoryAssociations(), tag.getPriority()) );
        return Response.noContent().build();
	}
	
	
	// Appends engines to the existing assignments instead of replacing them.
	@ApiOperation(
			value = "Assign engine instances",
			notes = "Assigns engine instances to an existing job routing tag.")
    @ApiResponses(value = {
    @ApiResponse( code = 204, message = "Success. The engine instances were assigned."),
    @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class)})
	@POST
	@Path("/engines")
	@Consumes( MediaType.APPLICATION_FORM_URLENCODED )
	public Response addEngines(
		@ApiParam( value = "Engine assignments to add.", required = true ) 
	    @FormParam("engines") List<String> enginesToAdd) throws FMEServerException {    	
		// Fetches the current tag so the new engines can be added to its existing list.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// Starts from the list the tag returns and appends to it in place.
		List<String> assignedEngines = tag.getEngineAssociations();
		// Keeps the request order; for example, stored [A] plus engines=B&engines=C gives [A, B,
		// C].
		for (String engine : enginesToAdd) {
			assignedEngines.add(engine);
		}
		// Writes the combined list back while the description, repositories and priority stay as
		// read.
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), assignedEngines, tag.getRepositoryAssociations(), tag.getPriority()) );
		return Response.noContent().build();
	}
	
	// Removes one engine from the tag's assignments; the engine name comes from the URL path.
	@ApiOperation(
			value = "Remove engine instance assignment",
			notes = "Removes an engine instance assignment from an existing job routing tag.")
    @ApiResponses(value = {
    @ApiResponse( code = 204, message = "Success. The engine instance assignment was removed."),
    @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class)})
    @DELETE
    @Path("/engines/{engine}")
    public Response removeEngine(@ApiParam("Engine assignment to remove.") @PathParam("engine") String engine) throws FMEServerException, NotFoundException {
		// Loads the tag so the remaining assignments can be written back.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// List taken from the stored tag and then changed in place.
		List<String> oldEngines = tag.getEngineAssociations();
		// List.remove(Object) drops only the first equal entry and does nothing if there is none;
		// for example, [A, B, A] with A removed gives [B, A].
		oldEngines.remove(engine);
		// Saves the reduced list, carrying the other fields over unchanged.
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), oldEngines, tag.getRepositoryAssociations(), tag.getPriority()) );
		return Response.noContent().build();
    }
			
	/**
	 * Replaces repositories assigned to an existing job routing tag.
	 * @throws FMEServerException 
	 */
	@ApiOperation(
			value = "Set tag repository assignments",
			notes = "Sets or replaces the repository assignments for an existing job routing tag.")
    @ApiResponses(value = {
        @ApiResponse( code = 204, message = "Success. The assigned repositories were replaced."),
        @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class ),
        @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class)})
    @PUT
    @Path("/repositories")
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response updateRepositories(
    	@ApiParam("Repository assignments for tag.") @FormParam("repositories") List<String> repositories
	) throws FMEServerException {    	
        // Reads the stored tag so that only its repositories change.
        IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
        // Engines, description and priority come from the stored tag; repositories come from the
        // form.
        conn_.updateJobRouterTag( new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), repositories, tag.getPriority() ) );
		// 204 once the update call returns.
		return Response.noContent().build();
    }
	
	/**
	 * Deletes an existing job routing tag.
	 * @throws FMEServerException 
	 * @throws NotFoundException 
	 */
	@ApiOperation(
			value = "Delete a job routing tag",
			notes = "Deletes an existing job routing tag.")
    @ApiResponses(value = {
        @ApiResponse( code = 204, message = "Success.  The job routing tag was removed" ),
        @ApiResponse( code = 404, message = "The requested job routing tag does not exist.", response = ResourceCentricResponseNode.class) })
    @DELETE
    public Response remove() throws FMEServerException, NotFoundException {
        // removeJobRouterTag reports success as a boolean, and true gives a 204.
        if ( conn_.removeJobRouterTag(name_) ) 
        	return Response.noContent().build();
        // A false result is turned into NotFoundException, which carries the tag name and the
        // message "Tag <name> could not be deleted".
        throw new NotFoundException(MessageFormat.format("Tag {0} could not be deleted", name_), name_);
    }
	
	// Adds repositories to the tag's existing list.
	@ApiOperation(
			value = "Assign repositories",
			notes = "Assigns repositories to an existing job routing tag.")
    @ApiResponses(value = {
    @ApiResponse( code = 204, message = "Success. The assigned repositories were assigned."),
    @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
    @ApiResponse( code = 404, message = "The requested tag does not exist.", response = ResourceCentricResponseNode.class)})
	@POST
	@Path("/repositories")
	@Consumes( MediaType.APPLICATION_FORM_URLENCODED )
	public Response addRepositories(
		@ApiParam("Repository assignments for tag.") @FormParam("repositories") List<String> repositories
    ) throws FMEServerException {    
		// Fetches the current tag before merging.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// Existing repository list, extended in place.
		List<String> oldRepositories = tag.getRepositoryAssociations();
		// addAll appends the request values after the existing ones in request order.
		oldRepositories.addAll(repositories);
		// Writes the merged list back while the engines, description and priority are kept.
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), oldRepositories, tag.getPriority()) );
		return Response.noContent().build();
    }
	
	// Removes one repository assignment named in the URL path.
	@ApiOperation(
			value = "Removes repository assignment",
			notes = "Removes a repository assignment from an existing job routing tag.")
    @ApiResponses(value = {
    @ApiResponse( code = 204, message = "Success. The repository assignment was removed."),
    @ApiResponse( code = 404, message = "The requested tag does not exist or the repository does not exist.", response = ResourceCentricResponseNode.class)})
    @DELETE
    @Path("/repositories/{repository}")
    public Response removeRepository(@ApiParam("Repository assignment to remove.") @PathParam("repository") String repository) throws FMEServerException {
		// Loads the tag to get its current repositories.
		IFMEJobRouterTag tag = conn_.getJobRouterTag(name_);
		// List from the stored tag that is changed and then written back.
		List<String> oldRepositories = tag.getRepositoryAssociations();
		// Removes the first matching entry only. A name that is not assigned leaves the list
		// unchanged, and the update below still runs.
		oldRepositories.remove(repository);
		// Stores the tag with the reduced repository list and the other fields unchanged.
		conn_.updateJobRouterTag(new FMEJobRouterTag(name_, tag.getDescription(), tag.getEngineAssociations(), oldRepositories, tag.getPriority()) );
		// Returns 204 in every case once the update call returns.
		return Response.noContent().build();
    }

}
