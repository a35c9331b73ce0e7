/*
 * Serves the /schedules collection: it lists scheduled tasks with optional paging and owner
 * filtering, creates a task from a JSON body, and routes /{category}/{name} to a TaskResource for
 * single-task operations. Scheduler access, URI building, task conversion and task initialization
 * come from objects injected by the JAX-RS runtime, so the class keeps no state of its own between
 * requests. Creation validates the body first, then tags its request with the SERVER_SCHEDULER
 * subsection, converts it to an ExistingTask and hands that task's wrapped original object to the
 * scheduler.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.TaskPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskInitializer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskUtil;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.examples.SchedulingExampler;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.business.TransformationsValidators;

import com.sun.jersey.api.core.HttpContext;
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
import javax.ws.rs.core.Response;

@Path ("/schedules")
@Api (value = "/schedules", description = "Task Scheduling Manager", position = 10)
@Produces ("application/json")
@Consumes ("application/json")
public class RootSchedulingResource
{
	// These are filled by @Context injection and are never assigned in this class, and each
	// handler relies on them being set.
	@SuppressWarnings ("unused") @Context private SchedulerConnection schedman_;
	@SuppressWarnings ("unused") @Context private URIBuilder uribuilder_;
	@SuppressWarnings ("unused") @Context private TaskUtil util_;
	@SuppressWarnings ("unused") @Context private TaskInitializer initializer_;
	
	@ApiOperation (value = "List schedules", response = TaskPaginationContainer.class, notes = "Retrieves a list of all the schedules on the FME Server, optionally filtered by enabled/disabled status.")
	@ApiResponses (@ApiResponse (code = 200, message = "Success.  The list of tasks is rendered in the response body."))
	@GET
	public Response list(
			@ApiParam ("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
			@QueryParam ("offset") @DefaultValue ("-1") int nOffset,
			@ApiParam ("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
			@QueryParam ("limit") @DefaultValue ("-1") int nLimit,
			@ApiParam (value = "If specified, only schedules owned by the specified user will be returned.", required = false)
	        @QueryParam ("owner") String owner)
			throws FMEServerException
	{
		// Offset and limit default to -1 when the query omits them. They are passed unchanged into
		// the paging directives and, below, into the pagination container.
		Map<String,String> directives = DirectivesBuilder.start().scheduleLimit(nOffset, nLimit).build();
		// A missing or empty owner lists every task, otherwise only that owner's. The total count
		// is fetched with null instead of the paging directives, alongside the page itself.
		if (owner == null || owner.isEmpty())
		    return Response.ok(TaskPaginationContainer.create(schedman_.getTasks(directives), schedman_.getNumTasks(null), nLimit, nOffset, initializer_)).build();
		else
		    return Response.ok(TaskPaginationContainer.create(schedman_.getTasksOwned(owner, directives), schedman_.getNumTasksOwned(owner, null), nLimit, nOffset, initializer_)).build();
	}

	@ApiOperation (value = "Create a schedule", exampleGenerator = SchedulingExampler.class,
			notes = "Creates a schedule to run a workspace on FME Server. The schedule can run the workspace immediately, at a later time, intermittently, once only, or according to a CRON expression.")
	@ApiResponses ({
		@ApiResponse (code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
		@ApiResponse (code = 409, message = "The schedule already exists, or one or more failure or success topics do not exist.", response = ResourceCentricResponseNode.class),
		@ApiResponse (code = 201, message = "Success.  The schedule is created.  A URI is rendered in the response.") })
	@POST
	public Response schedule (MutableTask task, @Context TransformationsValidators vdtor) throws FMEServerException
	{
		// Validation checks the body's notification topic directives and the bean itself before
		// any change is made to the request or anything reaches the scheduler.
		vdtor.topicset(task.getRequest().getNMDirectives()).bean(task).assertValid();
		task.getRequest().assignSubsection("SERVER_SCHEDULER");
		// The conversion uses the request as modified on the line above, so the subsection must be
		// assigned first.
		ExistingTask task2 = util_.transmuteTask(task, initializer_);
		schedman_.scheduleTask(task2.original);
		// The Location URI joins category and name with a slash, e.g. category Daily and name
		// Cleanup give Daily/Cleanup, which matches the path the task locator below accepts.
		return Response.created(uribuilder_.created(task.getCategory()+'/'+task.getName()).build()).build();
	}

	// With no HTTP method annotation this is a sub-resource locator. It obtains TaskResource from
	// the ResourceContext so that its @Context fields get injected, then sets the package-private
	// category and name fields that every TaskResource handler reads.
	@ApiResponses (@ApiResponse (code = 404, message = "The requested task was not found.", response = ResourceCentricResponseNode.class))
	@Path ("/{category}/{name}")
	public TaskResource task(
			@PathParam ("category") String sCategory,
			@PathParam ("name") String sName,
			@Context HttpContext htctx,
			@Context ResourceContext context)
			throws FMEServerException
	{
		TaskResource resource = context.getResource(TaskResource.class);
		resource.category_ = sCategory;
		resource.name_ = sName;
		return resource;
	}
}
