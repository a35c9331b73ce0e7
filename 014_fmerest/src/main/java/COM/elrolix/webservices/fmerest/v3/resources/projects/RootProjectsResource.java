/*
 * Serves the JSON endpoints under /projects. A GET lists every project item type with the key
 * fields that identify an item of that type. A POST tests a project definition through the
 * injected core connection. A locator hands deeper /projects/projects paths to a ProjectsResource.
 * Jersey injects both fields through @Context, so no method sets them.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectItemTypeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectItemTypeInfoPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectStatus;
import COM.elrolix.webservices.fmerest.v3.resources.projects.examples.ProjectsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Projects root resource
 */
@Api( value = "/projects", description = "Projects Manager", position = 7 )
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/projects")
public class RootProjectsResource {

	/// sub-resources
	@Context 
	private ResourceContext context_;
	
	/// dependencies
	@Context 
	private CoreConnection conn_;
	
	@ApiOperation(value = "Retrieve properties of all project item types",
			notes = "Retrieves properties of all project item types. This information is useful when creating or modifying project items.",
			response = ProjectItemTypeInfoPaginationContainer.class,
			exampleGenerator = ProjectsExampler.class )
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  Properties of all project item types are rendered in the response body.")})
	@GET 
	@Path("/itemtypes")
	public Response itemTypes() throws FMEServerException {

		// One entry is added per ProjectItemType constant, in the order values() returns them, so
		// each type appears in the response exactly once.
		List<ProjectItemTypeInfo> types = new ArrayList<ProjectItemTypeInfo>();
		for (ProjectItemType type : ProjectItemType.values()) {
			
			// The switch picks the public name and key fields per type; for example workspaces
			// yields its toString() form with keys repositoryName and name, while customformats is
			// renamed customFormats with the same keys.
			switch (type) {
			case workspaces :
			case templates :
				types.add(new ProjectItemTypeInfo(type.toString(), Arrays.asList(new String[] {"repositoryName", "name"})));
				break;
			case customformats :
				types.add(new ProjectItemTypeInfo("customFormats", Arrays.asList(new String[] {"repositoryName", "name"})));
				break;
			case customtransformers :
				types.add(new ProjectItemTypeInfo("customTransformers", Arrays.asList(new String[] {"repositoryName", "name"})));
				break;
			case schedules :
				types.add(new ProjectItemTypeInfo(type.toString(), Arrays.asList(new String[] {"category", "name"})));
				break;
			case resourceconnections :
				types.add(new ProjectItemTypeInfo("resourceConnections", Arrays.asList(new String[] {"name"})));
				break;
			case resourcepaths :
				types.add(new ProjectItemTypeInfo("resourcePaths", Arrays.asList(new String[] {"name", "path"})));
				break;
			case cleanuptasks :
				types.add(new ProjectItemTypeInfo("cleanupTasks", Arrays.asList(new String[] {"category", "name"})));
				break;
			// Constants not named above fall here and are identified by their toString() form and
			// a single name key.
			default :
				types.add(new ProjectItemTypeInfo(type.toString(), Arrays.asList(new String[] {"name"})));
				break;
			}
		}

		// The finished list goes through the container's generate factory, and the result becomes
		// the 200 response body.
		return Response.ok(ProjectItemTypeInfoPaginationContainer.generate(types)).build();
	}
	
    @ApiOperation(value = "Test project definition",
            notes = "Performs a test on a project definition.",
            response = ProjectStatus.class,
            exampleGenerator = ProjectsExampler.class )
     @ApiResponses(value = { @ApiResponse(code = 200, message = "Success. The project test result is rendered in the response body.") })
     @POST
    @Path("/test/projects")
    public Response test(@ApiParam(value = "Definition of the project.", required = true) MutableProject inputProject) throws FMEServerException {
       
        // The body has already been read from JSON into a MutableProject; the test result is
        // wrapped in a ProjectStatus, and an FMEServerException from the call leaves the method.
        ProjectStatus status = new ProjectStatus(conn_.testProject(inputProject));
        
        return Response.ok(status).build();
    }
    
    @ApiOperation(value = "Project", response = ProjectsResource.class)
	@Path("/projects")
	public ProjectsResource projectsResource() {
		// With a @Path but no HTTP method annotation this is a sub-resource locator for paths
		// below /projects/projects; taking the instance from ResourceContext rather than
		// constructing it lets Jersey inject its @Context fields.
		return context_.getResource(ProjectsResource.class);
	}

}
