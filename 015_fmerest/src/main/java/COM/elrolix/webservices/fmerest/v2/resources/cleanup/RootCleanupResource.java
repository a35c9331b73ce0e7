/*
 * Exposes the cleanup REST endpoints: two form POSTs that create job-history or file delete tasks,
 * three GETs that list all, file or job tasks, and a locator that hands detail requests to
 * TaskResource. Each create validates its form fields, rejects an existing category/name pair,
 * builds the task through CleanupConnection, adds it, and answers 201 with a Location under
 * tasks/details and the task rendered by TaskFactory. The connection, location resolver and
 * resource context are injected by the container.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.AbstractTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.IFileTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.IJobTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.LiteTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.TaskFactory;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections.FilteredTaskList;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections.TaskList;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.CleanupValidators;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.LocationResolver;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples.NewFileTaskExampler;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples.NewJobTaskExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(
		value = "/cleanup", 
		description = "Cleanup Tasks"
		)
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
@Path("/cleanup")
public class RootCleanupResource {
	
	// Used only by the task locator to get a container-built TaskResource.
	@Context
	private ResourceContext context;
		
	// Every endpoint reads and writes tasks through this connection; the existence check, creation
	// and storage are three separate calls.
	@Context
	private CleanupConnection conn;
	// Only used by newFileTask to resolve the source before creating the delete task.
	@Context
	private LocationResolver locations;
	
	// age is a Long, so an absent age field arrives as null and fails validation. An absent enabled
	// field falls back to true.
	@ApiOperation(
			value = "Create Job Cleanup Task",
			notes = "Creates either a job delete task which culls old jobs permanently from the database " + 
					"or an archive task which backs up the records to the location provided",
			response = IJobTask.class,
			exampleGenerator = NewJobTaskExampler.class
			)
	@ApiResponses(value = {
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
		@ApiResponse(code = 409, message = "The cleanup task already exists.", response = ResourceCentricResponseNode.class),
		@ApiResponse(code = 201, message = "Success.  The task was created.  A URI and information about the task is rendered in the response.")
	})
	@Path("/tasks/jobs/")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response newJobTask(
			@ApiParam(value = "Indicates a delete task", required = true) @FormParam("mode") AbstractTask.Mode mode,
			@ApiParam(value = "Category for organizing the task", required = true) @FormParam("category") String category,
			@ApiParam(value = "Name to identify the task", required = true) @FormParam("name") String name,
			@ApiParam(value = "Description for the task") @FormParam("description") String description,
			@ApiParam(value = "Maximum age (seconds) to preserve jobs, jobs older than this will be processed by this task", required = true) @FormParam("age") Long age,
			@ApiParam(value = "Whether the task is enabled or currently disabled", required = true, defaultValue = "true") @FormParam("enabled") @DefaultValue("true") Boolean enabled,
			@Context CleanupValidators vdtor,
			@Context URIBuilder uriib
			) throws FMEServerException {
		
		// Mode must be validated before the switch below, because switching on a null enum throws
		// NullPointerException. Description is not checked here.
		vdtor
			.required("mode", mode)
			.required("age", age)
			.required("name", name)
			.required("category", category);
		
		// The checks are enforced at this point; the 422 response listed above covers input that
		// fails them.
		vdtor.assertValid();
		
		// Runs only after assertValid, so the lookup sees validated category and name. A pair that
		// already exists yields the conflict listed as 409, and nothing is created.
		if(conn.taskExists(category, name)) { 
			throw new ConflictException(
					MessageFormat.format("A cleanup task beneath category ''{0}'' called ''{1}'' already exists", category, name),
					"category/name",
					ResourceCentricResponseNode.Reason.exists);
		}
		
		// Assigned only on the delete branch; the default branch throws, so by addTask it always
		// holds the created task.
		IFMECleanupTask original;
		
		// Only delete is handled; any other Mode value falls to the default branch and is reported
		// as an illegal mode parameter.
		switch(mode) { 
		case delete :
			original = conn.createJobHistoryTask(category, name, description, age, enabled);
			break;
		default : 
			throw new IllegalParameterException(
					MessageFormat.format("The mode ''{0}'' is not recognized", mode), 
					"mode", 
					mode
					);
		}
		
		// The task built by the connection is added before the response, so the Location and
		// entity describe a task already passed to addTask.
		conn.addTask(original);
		
		// The Location is the request URI, or the rewritten path if the request was mapped. Its
		// last segment is chomped, and then details/category/name is appended as the suffix.
		return Response
				.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build())
				.entity(TaskFactory.create(original))
				.build();
		
		
	}
	
	@ApiOperation(
			value = "Create File Cleanup Task",
			notes = "Creates a file delete task which deletes old files permanently from the file system",
			response = IFileTask.class,
			exampleGenerator = NewFileTaskExampler.class
			)
	@ApiResponses(value = {
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
		@ApiResponse(code = 409, message = "The cleanup task already exists.", response = ResourceCentricResponseNode.class),
		@ApiResponse(code = 201, message = "Success.  The task was created.  A URI and information about the task is rendered in the response.")
	})
	@Path("/tasks/files/")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response newFileTask(
			@ApiParam(value = "Indicates a delete task", required = true) @FormParam("mode") AbstractTask.Mode mode,
			@ApiParam(value = "Category for organizing the task", required = true) @FormParam("category") String category,
			@ApiParam(value = "Name to identify the task", required = true) @FormParam("name") String name,
			@ApiParam(value = "Description for the task") @FormParam("description") String description,
			@ApiParam(value = "Maximum age (seconds) to preserve files, files older than this will be processed by this task", required = true) @FormParam("age") Long age,
			@ApiParam(value = "Specifies the source path to process files from." 
					+ "To specify a shared resource path, use the following macro form: "
					+ "\"$(< shared resource name >)/path/to/file\".", required = true) @FormParam("source") String source,
			@ApiParam(value = "File filter to match files that will be processed by this task inclusively.", required = false) @FormParam("filter") String filter,
			@ApiParam(value = "Whether the task is enabled or currently disabled", required = true, defaultValue = "true") @FormParam("enabled") @DefaultValue("true") Boolean enabled,
			@Context CleanupValidators vdtor,
			@Context URIBuilder uriib
			) throws FMEServerException {
		
		// source is checked for presence and then for its form with wellFormedPath; both run
		// before the conflict lookup and before any path resolution.
		vdtor
			.required("source", source)
			.required("mode", mode)
			.required("age", age)
			.required("name", name)
			.required("category", category)
			.wellFormedPath("source", source);
		
		vdtor.assertValid();
		
		if(conn.taskExists(category, name)) { 
			throw new ConflictException(
					MessageFormat.format("A cleanup task beneath category ''{0}'' called ''{1}'' already exists", category, name),
					"category/name",
					ResourceCentricResponseNode.Reason.exists);
		}
		
		IFMECleanupTask original;
		
		// The try covers both resolveLocation and createDeleteFileTask, so an
		// IllegalArgumentException from either is reported as an invalid source path, carrying the
		// raw source string.
		try {
			switch(mode) { 
			case delete :
				// The resolved location, not the raw source, is passed on; filter is passed as
				// given and may be null since it is optional.
				original = conn.createDeleteFileTask(
						category, 
						name, 
						description, 
						locations.resolveLocation(source), 
						filter, 
						age, 
						enabled
						);
				
				break;
			default : 
				throw new IllegalParameterException(
						MessageFormat.format("The mode ''{0}'' is not recognized", mode), 
						"mode", 
						mode
						);
			}
		} catch(IllegalArgumentException e) { 
			throw new IllegalParameterException(
					MessageFormat.format("The source path ''{0}'' is not valid", source),
					"sources",
					source);
		}
		
		// As in newJobTask, the task is added only after creation succeeded.
		conn.addTask(original);
		
		// Example: a POST to /cleanup/tasks/files, with its last segment chomped to
		// /cleanup/tasks, gets the suffix details/Roads/nightly for category Roads and name
		// nightly, giving /cleanup/tasks/details/Roads/nightly, the path served by the task
		// locator below. Category and name come from the created task, not the form fields.
		return Response
				.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build())
				.entity(TaskFactory.create(original))
				.build();
		
		
	}
	
	@ApiOperation(
			value = "List Cleanup Tasks", 
			notes = "Returns a list of all cleanup tasks currently configured (but not necessarily all active) for FME Server.  " +
					"For more detailed information about a particular task, use the detail API call.", 
			response = LiteTask.class, 
			responseContainer = "List"
			)
	@ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body."))
	@Path("/tasks")
	@GET
	public Response list() throws FMEServerException {
		// Lists every task the connection returns, unfiltered, as a TaskList.
		return Response.ok(TaskList.create(conn.getTasks())).build();
	}
	
	@ApiOperation(
			value = "List File System Cleanup Tasks", 
			notes = "Returns a list of all the file-system related cleanup tasks currently configured (but not necessarily enabled) for FME Server.  " +
					"For more detailed information about a particular task, use the detail API call.", 
			response = LiteTask.class, 
			responseContainer = "List"
			)
	@GET
	@ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body."))
	@Path("/tasks/files")
	public Response files() throws FMEServerException {
		// Same task list as list(), passed to FilteredTaskList with Type.file as the filter.
		return Response.ok(FilteredTaskList
				.create(conn.getTasks(), AbstractTask.Type.file))
				.build();
	}
	
	
	@ApiOperation(
			value = "List Job History Cleanup Tasks", 
			notes = "Returns a list of all the job history related cleanup tasks currently configured (but not necessarily enabled) for FME Server.  " +
					"For more detailed information about a particular task, use the detail API call.", 
			response = LiteTask.class, 
			responseContainer = "List"
			)
	@GET
	@ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body."))
	@Path("/tasks/jobs")
	public Response jobs() throws FMEServerException {
		// Same as files() but filtered on Type.job.
		return Response.ok(FilteredTaskList.create(conn.getTasks(), AbstractTask.Type.job)).build();
	}
	
	// No HTTP method annotation, so this is a sub-resource locator: JAX-RS matches the rest of the
	// request against the returned TaskResource.
	@Path("/tasks/details/{category}/{name}")
	@ApiResponses(value = {
		@ApiResponse(code = 404, message = "The task identified by the specified name and category does not exist.")
	})
	public TaskResource task(
			@PathParam("category") @ApiParam(value = "Category of the task", required = true) String category,
			@PathParam("name") @ApiParam(value = "Name of the task", required = true) String name
		) {
		// Obtained through ResourceContext rather than new, so the container injects its fields;
		// category and name are then set before the returned resource handles the request.
		TaskResource resource = context.getResource(TaskResource.class);
		resource.category = category;
		resource.name = name;
		return resource;
	}
}
