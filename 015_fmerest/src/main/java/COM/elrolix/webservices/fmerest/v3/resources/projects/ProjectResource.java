/*
 * Represents one project named by name_, which the ProjectsResource locator sets before any call.
 * It reads the project, replaces its definition, and deletes either the project alone or the
 * project with its items. It also locates the items sub-resource, passing name_ on. Every
 * operation goes through the injected CoreConnection keyed by name_. A failed delete is turned
 * into NotFoundException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.Project;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectDeleteResult;
import COM.elrolix.webservices.fmerest.v3.resources.projects.examples.ProjectsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Project")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ProjectResource
{
	/**
	 * Project name from the URL, assigned by ProjectsResource right after construction. Every
	 * handler and the items locator depend on it.
	 */
	String name_;
	@Context private CoreConnection conn_;
	@Context private ResourceContext context_;
 
  @ApiOperation(value="Retrieve project details", notes="Retrieves information about a project.", response=Project.class, exampleGenerator = ProjectsExampler.class)
  @ApiResponses({
    @ApiResponse(code=200, message="Success.  The project is rendered in the response."),        
    @ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class)
  })
  @GET
  public Response get()
    throws FMEServerException, NotFoundException
  {
    // The connection's project object is wrapped in the Project bean for JSON rendering.
    Project project = new Project(conn_.getProject(name_));
    return Response.ok(project).build();
  }

	@ApiOperation(value="Update a project", notes="Updates an existing project.", exampleGenerator = ProjectsExampler.class)
	@ApiResponses({
		@ApiResponse(code=204, message="Success. The project definition was replaced.", response=ResourceCentricResponseNode.class),
		@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class)
	})
  @PUT
  public Response update(
  	@ApiParam(value="Definition of the project.", required=true) MutableProject inputProject,
    @Context Validators vdtor)
    throws FMEServerException
  {
  	// Only a body name is required. The URL name selects which project is updated, and the body
  	// supplies its new definition.
  	vdtor.required("name", inputProject.getName()).assertValid();
  	conn_.updateProject(name_, inputProject);
    return Response.noContent().build();
  }

	@ApiOperation(value="Delete a project", notes="Deletes an existing project, but not items in the project.", exampleGenerator = ProjectsExampler.class)
	@ApiResponses({
		@ApiResponse(code=204, message="Success.  The project was removed"),
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class)
	})
	@DELETE
	public Response remove()
    throws FMEServerException, NotFoundException
	{
		// A false result from removeProject, whatever its cause, is reported as not found, naming
		// the project.
		if (!(conn_.removeProject(name_)))
      throw new NotFoundException(MessageFormat.format("Project {0} could not be deleted", name_), name_);
		return Response.noContent().build();
  }

	@ApiOperation(value="Delete a project and all items", notes="Deletes an existing project and all items.", exampleGenerator = ProjectsExampler.class, response = ProjectDeleteResult.class)
	@ApiResponses({
		@ApiResponse(code=200, message="Success.  The project was removed. Any project items that could not be deleted are rendered in the response."),
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class)
	})
	@POST
	@Path("/deleteall")
	public Response removeAll()
    throws FMEServerException, NotFoundException
  {
  	// Only isProjectDeleted decides failure. Items that could not be deleted still give a 200 and
  	// are listed in the ProjectDeleteResult body.
  	IFMEProjectDeleteResult result = conn_.deepRemoveProject(name_);
    if (!(result.isProjectDeleted()))
      throw new NotFoundException(MessageFormat.format("Project {0} could not be deleted", name_), name_);
    return Response.ok(new ProjectDeleteResult(result)).build();
  }

  @ApiOperation(value="Item", response=ProjectItemResource.class, exampleGenerator = ProjectsExampler.class)
  @Path("/items")
  public ProjectItemResource projectRepositoryResource()
    throws FMEServerException
  {
  	// Built through ResourceContext for injection. name_ is copied so item handlers act on this
  	// same project.
  	ProjectItemResource resource = (ProjectItemResource) context_.getResource(ProjectItemResource.class);
    resource.name_ = name_;
    return resource;
  }
}
