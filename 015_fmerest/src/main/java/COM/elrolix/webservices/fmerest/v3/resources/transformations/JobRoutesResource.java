/*
 * Root JAX-RS resource for job routing tags. GET /tags builds one directives map from the paging
 * and filter query parameters and uses it for both the tag list and the total count. POST /tags
 * creates a tag from form fields and answers 201 with its location. /defaulttag and /tagsummaries
 * read single views from the core connection. Requests under /tags/{tag} are handed to a
 * JobRoutesTagResource, which receives the tag name through its package-private field before any
 * of its handlers run.
 */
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
import javax.ws.rs.core.Response;

@Api(value = "", description = "JobRoutes")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class JobRoutesResource
{
	// Used only to obtain JobRoutesTagResource instances, so that their own @Context fields get
	// injected.
	@Context private ResourceContext context_;
	@Context private CoreConnection conn_;
	
	@Path("/tags/{tag}")
	@ApiOperation(value = "Tag", response = JobRoutesTagResource.class)
    public JobRoutesTagResource jobRoutesTagResource(@ApiParam("Name of a job routing tag.") @PathParam("tag") String name) throws FMEServerException
    {
        // Fetched from the resource context rather than built with new, so the sub-resource's
        // conn_ is injected.
        JobRoutesTagResource resource = context_.getResource(JobRoutesTagResource.class);
        // Must be assigned before returning, since every handler in the sub-resource reads name_.
        resource.name_ = name;
        return resource;
    }
	
	@Path("/tags")
	@GET
	@ApiOperation(value = "Retrieve job routing tags", notes = "Returns a list of all job routing tags.", response = TagsPaginationContainer.class)
	@ApiResponses({ 
		@ApiResponse(code = 200, message = "Success.  The list of job routing tags is rendered in the response body."),
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class)
	})
	public Response list(
			@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int nOffset,
			@ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int nLimit,
			@ApiParam("If specified, only the tag for this repository is returned.") @QueryParam("repository") String repository,
			@ApiParam("If specified, only tags for this engine instance are returned.") @QueryParam("engine") String engine) throws FMEServerException
	{
		// Offset and limit default to -1 when their query parameters are absent, and engine and
		// repository are null when absent. The builder receives them as they arrive; this method
		// does not check that offset and limit are given together.
		Map<String, String> directives = DirectivesBuilder.start()
				.tagLimit(nOffset, nLimit)
				.tagEngine(engine)
				.tagRepository(repository)
				.build();
		// The same directives map drives both this call and the count below, so the total reflects
		// the same filters as the page, e.g. a repository filter narrows both.
		List<IFMEJobRouterTag> tags = conn_.getJobRouterTags(directives);
		long numTags = conn_.getNumJobRouterTags(directives);
		// Limit comes before offset here, the reverse of this method's parameter order.
		return Response.ok(TagsPaginationContainer.create(tags, numTags, nLimit, nOffset)).build();
	}
	
	@Path("/tags")
    @Consumes({ "application/x-www-form-urlencoded" })
    @POST
	@ApiOperation(value = "Create a job routing tag", notes = "Creates a new job routing tag on the FME Server instance.")
	@ApiResponses({
		@ApiResponse( code = 409, message = "A tag with that name already exists.", response = ResourceCentricResponseNode.class ),
		@ApiResponse( code = 201, message = "Success. The tag was created." ),
		@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class )
	})
	public Response create(
    		@ApiParam(value = "Unique name of the tag to create.", required = true) @FormParam("name") String tagName,
    		@ApiParam(value = "Description of the tag.") @FormParam("description") String tagDescription,
    		@ApiParam(value = "Engine assignments for tag.") @FormParam("engines") List<String> engines,
    		@ApiParam(value = "Repository assignments for tag.") @FormParam("repositories") List<String> repositories,
    		@Context URIBuilder uriib ) throws FMEServerException
	{
		// Engines and repositories arrive as repeated form fields; the new tag is built from
		// exactly these four values.
		conn_.createJobRouterTag(new FMEJobRouterTag(tagName, tagDescription, engines, repositories));
		// Response.created sets status 201 and a Location header: the created-base URI from
		// URIBuilder with the tag name appended as a suffix through PathObj.
		return Response.created(uriib.created().suffix(PathObj.of(tagName).toString()).build()).build();
	}
	
	@Path("/defaulttag")
	@GET
	@ApiOperation(value = "Retrieve information about the default job routing tag", notes = "Retrieves the details for the default job routing tag.", response = Tag.class)
	@ApiResponses(@ApiResponse(code = 200, message = "Success.  The default tag is rendered in the response body."))
	public Response getDefaultTag() throws FMEServerException
	{
		IFMEJobRouterTag original = conn_.getDefaultJobRouterTag();
		return Response.ok(Tag.create(original)).build();
	}
	
	@Path("/tagsummaries")
	@GET
	public Response listSummaries() throws FMEServerException
	{
		// Returns all summaries; no directives, paging or filters are passed.
		return Response.ok(TagSummaryList.create(conn_.getJobRouterTagSummaries())).build();
	}
}
