package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEJobRouterTag;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Tag;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.TagSummaryList;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.TagsPaginationContainer;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This resource provides access to the list of tags for this FME Server,
 * as well as the default tag settings.
 */
@Api(value = "",description = "JobRoutes")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class JobRoutesResource
{
	// Both fields are injected by JAX-RS, which is why the no-argument constructor must stay.
	@Context private ResourceContext context_;
	@Context  private CoreConnection conn_;
	
	/**
	 * Default constructor needed for JAX-RS instantiation.
	 */
	public JobRoutesResource(){}

	/**
	 * Retrieves a list of all currently defined job routing tags.
	 *  
	 * @param nOffset Specifies the offset to start the result, which is
	 *                useful for iterative results paging.
	 *                If specified, {@code nLimit} must also be specified.
	 * @param nLimit Specifies the maximum number of results to return, which is
	 *               useful for iterative results paging.
	 *               If specified, {@code nOffset} must also be specified.
	 * @param repository Specifies that only the tag for this repository should be returned.
	 * @param engine Specifies that only tags for this engine instance should be returned.
	 *               
	 * @return A list of the tags.
	 * @throws FMEServerException 
	 */
	@ApiOperation(
			value = "Retrieve job routing tags",
			notes = "Returns a list of all job routing tags.",
			response = TagsPaginationContainer.class)
	@Path("/tags")
	@ApiResponses(value = { 
			@ApiResponse( code = 200, message = "Success.  The list of job routing tags is rendered in the response body."),
			@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class )})
	@GET
	public Response list(
			@ApiParam(value="Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
			    @QueryParam("offset") @DefaultValue("-1") int nOffset,
			@ApiParam(value="Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
			    @QueryParam("limit") @DefaultValue("-1")  int nLimit,
			@ApiParam(value="If specified, only the tag for this repository is returned.")
	    		@QueryParam("repository")       String repository,
	    	@ApiParam(value="If specified, only tags for this engine instance are returned.")
	            @QueryParam("engine")           String engine
		) throws FMEServerException 
	{	
		// Offset and limit are -1 when absent. The same directives map goes to both the list call
		// and the count call, so the total uses the same engine and repository filters as the
		// page.
		Map<String,String> directives = DirectivesBuilder.start()
				.tagLimit(nOffset, nLimit)
				.tagEngine(engine)
				.tagRepository(repository)
				.build();
		
		List<IFMEJobRouterTag> tags = conn_.getJobRouterTags(directives);
		long numTags = conn_.getNumJobRouterTags(directives);
		// The raw nLimit and nOffset, including -1, are passed into the container along with the
		// total.
		return Response.ok( TagsPaginationContainer.create(tags, numTags, nLimit, nOffset) ).build();
	}
	
	/**
	 * Creates a new job routing tag.
	 * 
	 * @param tagName Unique name of the tag to create. (Required)
	 * @param tagDescription Description of the tag.
	 * @param engines Engine containers assigned to the tag.
	 * @param repositories Repositories assigned to the tag.
	 * @param priority Priority for the tag.  Must be a integer between 1 and 10.
	 * @return Information about the tag.
	 * @throws FMEServerException on unexpected error
	 */
	@ApiOperation(
			value = "Create a job routing tag",
			notes = "Creates a new job routing tag on the FME Server instance.")
	@Path("/tags")
    @ApiResponses(value = {
        @ApiResponse( code = 409, message = "A tag with that name already exists.", response = ResourceCentricResponseNode.class),
        @ApiResponse( code = 201, message = "Success. The tag was created."),
        @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class )})
    @POST
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response create(
    	@ApiParam(value = "Unique name of the tag to create.", required = true) @FormParam("name")              String tagName,
    	@ApiParam("Description of the tag.")                                    @FormParam("description")       String tagDescription,
    	@ApiParam("Engine assignments for tag.")                                @FormParam("engines")           List<String> engines, 
    	@ApiParam("Repository assignments for tag.")                            @FormParam("repositories")      List<String> repositories,
    	@ApiParam("Priority for the tag. Priority values must be integers between 1 and 10.")
                                                                                @FormParam("priority")          @DefaultValue("5")  int priority,
    	@Context Validators vdtor, @Context URIBuilder uriib
	) throws FMEServerException {
        // Only the name is checked before the tag is built and sent. The other fields are passed
        // as received, and priority is 5 when the form omits it.
        vdtor.isNotEmpty( "name", tagName ).assertValid();
    
        FMEJobRouterTag jobRouterTag = new FMEJobRouterTag(tagName, tagDescription, engines, repositories, priority);
        conn_.createJobRouterTag(jobRouterTag);        
        // The Location URI is the created URI with PathObj of the tag name appended.
        return Response.created(uriib.created().suffix(PathObj.of(tagName).toString()).build()).build();
    }
	
	/**
	 * Retrieve the current default tags.
	 * 
	 * @return Information about the default tag.
	 * @throws FMEServerException 
	 */
	@ApiOperation(
			value = "Retrieve information about the default job routing tag",
			notes = "Retrieves the details for the default job routing tag.",
			response = Tag.class)
	@ApiResponses(value = { @ApiResponse( code = 200, message = "Success.  The default tag is rendered in the response body.") })
	@GET
	@Path("/defaulttag")
	public Response getDefaultTag() throws FMEServerException {
		IFMEJobRouterTag original = conn_.getDefaultJobRouterTag();
		return Response.ok(Tag.create(original)).build();
	}
    
	
	
	/**
	 * Passes control to a new JobRoutesTagResource for the given tag name
	 * 
	 * @param name Name of a job routing tag.
	 * @return A {@link JobRoutesTagResource}.
	 */
	@ApiOperation(
		value = "Tag",
		response = JobRoutesTagResource.class
	)
	@Path("/tags/{tag}")
	public JobRoutesTagResource jobRoutesTagResource(@ApiParam("Name of a job routing tag.") @PathParam("tag") String name) {
		// Taking the instance from the resource context lets JAX-RS inject its @Context fields.
		// name_ is not a request parameter of the sub-resource, so it is set here, after creation
		// and before any of its methods run.
		JobRoutesTagResource resource = context_.getResource(JobRoutesTagResource.class);
		resource.name_ = name;
		return resource;
	}
	
	/**
	 * Provides a list of all existing job routing tags.
	 * The list does not provide the detailed assignments for the tags.
	 * 
	 * @return A list of summary tag information.
	 * @throws FMEServerException 
	 */
	@Path("/tagsummaries")
	@GET
	public Response listSummaries() throws FMEServerException {
		// Summaries come straight from the connection, with no paging or filtering applied here.
		return Response.ok(TagSummaryList.create(conn_.getJobRouterTagSummaries())).build();
	}
}
