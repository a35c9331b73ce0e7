/*
 * Serves the root projects collection: creating a project, listing projects with optional paging
 * and owner filtering, and locating one project by name. Listing combines one page of projects
 * with a separate total count, and ProjectsPaginationContainer packages both. The locator hands
 * off to a container-built ProjectResource carrying the name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.projects.examples.ProjectsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Projects")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ProjectsResource
{
	@Context private ResourceContext context_; 
  @Context private CoreConnection conn_;

	@ApiOperation(value="Create project", notes="Creates a new project.", exampleGenerator = ProjectsExampler.class)
	@ApiResponses({
		@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
		@ApiResponse(code=409, message="The project already exists.", response=ResourceCentricResponseNode.class),
		@ApiResponse(code=201, message="Success.  The project was created.  A URI is rendered in the response.")
	})
	@POST
	public Response create(
		@ApiParam(value="Definition of the new project.", required=true) MutableProject inputProject,
		@Context Validators vdtor,
		@Context URIBuilder uriib)
		throws FMEServerException
	{
		// Only the name is checked here. A duplicate name surfaces from addProject, documented as
		// 409.
		vdtor.required("name", inputProject.getName()).assertValid();
		conn_.addProject(inputProject);
		// The Location header is the creation base URI with a suffix built from the project name
		// by PathObj.
		return Response.created(uriib.created().suffix(PathObj.of(inputProject.getName()).toString()).build()).build();
	}

	@ApiOperation(value="List projects", notes="Returns a list of all projects.", response = ProjectsPaginationContainer.class, exampleGenerator = ProjectsExampler.class)
	@ApiResponses(value = {
		@ApiResponse(code=200, message="Success.  The list of project is rendered in the response body.")
	})
	@GET
	public Response list(@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
  	@QueryParam("offset") @DefaultValue("-1") int offset,
  	@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
  	@QueryParam("limit") @DefaultValue("-1") int limit,
    @ApiParam(value = "If specified, only projects owned by the specified user will be returned.", required = false) @QueryParam("owner") String owner,
    @ApiParam(value = "If true, project summaries is returned (not including project items). Default is false.", required = false) @QueryParam("summary") @DefaultValue("false") boolean summary)
		throws FMEServerException
	{
		// offset and limit default to -1 when absent and are passed unchanged both to the
		// directives and to the pagination container. summary defaults to false, so items are
		// included unless summary is requested.
		Map<String, String> directives = DirectivesBuilder.start().projectLimit(offset, limit).projectSummary(summary).build();
  	// An empty owner is treated like a missing one. With an owner, both the page and the total
  	// come from the owner-filtered calls, so the count matches the filtered list.
  	if ((owner != null) && !(owner.isEmpty()))
  		return Response.ok(ProjectsPaginationContainer.generate(conn_.getProjectsOwned(owner, directives), conn_.getNumProjectsOwned(owner, directives), limit, offset)).build();
  	else
  		return Response.ok(ProjectsPaginationContainer.generate(conn_.getProjects(directives), conn_.getNumProjects(directives), limit, offset)).build();
	}

	@ApiOperation(value="Project", response=ProjectResource.class, exampleGenerator = ProjectsExampler.class)
  @Path("/{project}")
  public ProjectResource projectResource(
  	@ApiParam(value="Name of a project.") @PathParam("project") String name
  	)
    throws FMEServerException
  {
  	// Fetching through ResourceContext gives an injected instance. The name must be assigned
  	// before returning, since ProjectResource has no other way to learn it.
  	ProjectResource resource = context_.getResource(ProjectResource.class);
    resource.name_ = name;
    return resource;
  }
}
