/*
 * Serves the /schedules collection: listing tasks, creating one from a request body, and locating
 * a single task for the per-task resource. Creation validates the body and converts it through the
 * shared TaskUtil and TaskInitializer into a server task. It then rejects a category/name pair
 * that already exists, and only after that hands the task to the scheduler connection. The locator
 * checks existence for every method except DELETE, then fills in the category and name of a
 * container-built TaskResource, which uses them for all its operations.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ITask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.TaskList;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.business.TaskInitializer;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.business.TaskUtil;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.examples.SchedulingExampler;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.business.TransformationsValidators;
import COM.elrolix.webservices.request.RequestMethod;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Root resource for listing and scheduling tasks.
 */
@Path("/schedules")
@Api(value = "/schedules", description = "Task Scheduling Manager")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RootSchedulingResource {
	
	/*
	 * Dependencies
	 */
	@Context
	private SchedulerConnection schedman;
	
	// Turns the new task's category/name path into the Location of the 201 response.
	@Context
	private URIBuilder uribuilder;
	
	@Context
	private TaskUtil util;
	
	// Shared with TaskList and ExistingTask so listed, created and fetched tasks are built the
	// same way.
	@Context
	private TaskInitializer initializer;
	
	/**
	 * Default constructor
	 */
	public RootSchedulingResource(){
		super();
	}
	
	@GET
	@ApiOperation(value = "List scheduled tasks", response=ITask.class, responseContainer = "List", notes = "Retrieves a list of all the scheduled tasks on FME Server, optionally filtered " +
			"by enabled/disabled status.")
	@ApiResponses(value = { @ApiResponse(code = HttpURLConnection.HTTP_OK, message="Success.  The list of tasks is rendered in the response body.") })
	public Response list(@ApiParam(value="Filters the results by returning only enabled tasks, disabled tasks, or no filter.") @QueryParam("enabled") Boolean bEnabled,
			@Context CoreConnection conn) 
					throws FMEServerException {
		// All tasks are fetched with both arguments null, and any enabled filtering is left to
		// TaskList.create; a null bEnabled from an absent query parameter is passed through as is.
		return Response.ok(TaskList.create(schedman.getTasks(null, null), initializer, bEnabled)).build();
	}

	@POST
	@ApiOperation(value = "Schedule a new task", response=ITask.class, exampleGenerator = SchedulingExampler.class,
			notes = "Schedules a new FME Server task using a job transformation with a workspace on FME Server, which can be run " +
					"immediately, at a later time, intermittently, once only, or according to a CRON expression.")
	@ApiResponses(value = { @ApiResponse(code = 422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
			                @ApiResponse(code = HttpURLConnection.HTTP_CONFLICT, message="The scheduled task already exists, or one or more failure or success topics do not exist.", response=ResourceCentricResponseNode.class),
			                @ApiResponse(code = HttpURLConnection.HTTP_CREATED, message="Success.  The task was scheduled.  A URI and information about the task is rendered in the response.")})
	public Response schedule(MutableTask task,
			@Context TransformationsValidators vdtor) 
					throws FMEServerException {
		// Validation runs first so an invalid body gives 422 before any conversion or server call;
		// the topic set checked comes from the request's notification directives.
		vdtor.topicset(task.getRequest().getNMDirectives()).bean(task).assertValid();
		
		final ExistingTask task2 = util.transmuteTask(task, initializer);
		
		// The duplicate check comes after conversion but before scheduling, so a conflict leaves
		// the server unchanged and answers 409 on the category/name field.
		if (schedman.taskExists(task.getCategory(), task.getName())) {
			throw new ConflictException(MessageFormat.format("A scheduled task beneath category \"{0}\" called \"{1}\" already exists",
					task.getCategory(), task.getName()), "category/name", ResourceCentricResponseNode.Reason.exists);
		}
		
		schedman.scheduleTask(task2.original);
		// For category "Samples" and name "nightly" the path passed on is "Samples/nightly"; the
		// body is the converted task, not the input bean.
		return Response.created(uribuilder.created(task.getCategory() + '/' + task.getName()).build()).entity(task2).build();
	}
	
	@Path("/{category}/{name}")
	@ApiResponses(value = { @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message="The requested task was not found.",
			response=ResourceCentricResponseNode.class)})
	public TaskResource task(@PathParam("category") String sCategory,
			@PathParam("name") String sName,
			@Context HttpContext htctx,
			@Context ResourceContext context)
					throws FMEServerException {
		// DELETE skips the existence check because TaskResource.remove reports a missing task
		// itself from the result of removeTask; every other method gets a 404 here before reaching
		// the task resource.
		if (!RequestMethod.DELETE.name().equals(htctx.getRequest().getMethod())) {
			if (!schedman.taskExists(sCategory, sName)) {
				throw new NotFoundException(MessageFormat.format("The task \"{0}\" of category \"{1}\" does not exist", sName, sCategory), sCategory + '/' + sName);
			}
		}
		// Obtained through the resource context rather than constructed directly so its injected
		// fields are filled; category and name must be assigned before the container invokes any
		// of its methods.
		final TaskResource resource = context.getResource(TaskResource.class);
		resource.category = sCategory;
		resource.name = sName;
		
		return resource;
	}
}
