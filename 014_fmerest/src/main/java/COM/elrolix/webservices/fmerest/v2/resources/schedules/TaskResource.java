/*
 * Handles one scheduled task, identified by the category and name that RootSchedulingResource
 * assigns after the container creates this object. Reading wraps the server task in an
 * ExistingTask. Replacing validates the body against the path, converts it as scheduling does and
 * passes it to updateTask. Toggling re-reads the server task, changes its enabled flag and writes
 * it back. Removing relies on removeTask's result to report a missing task. Every operation goes
 * through the injected SchedulerConnection.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.webservices.fmerest.v2.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ITask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.business.TaskInitializer;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.business.TaskUtil;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.examples.SchedulingExampler;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.business.TransformationsValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Provides access to a task configured on FME Server.
 */
@Api(value = "", description = "Scheduled Task")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class TaskResource {

	// Package-private so the locator in RootSchedulingResource can set them; they stay null if an
	// instance is obtained any other way, and every method uses them as given.
	String category, name;

	@Context
	private TaskUtil util;

	@Context
	private SchedulerConnection schedman;

	@Context
	private TaskInitializer initializer;

	/**
	 * Default constructor
	 */
	public TaskResource() {
		super();
	}

	@GET
	@ApiOperation(value = "Retrieve an existing scheduled task", response = ITask.class, exampleGenerator = SchedulingExampler.class,
			notes = "Retrieves a scheduled task configured on FME Server.  Use the detail parameter to determine whether workspace request information is also retrieved.")
	@ApiResponses(value = { @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The scheduled task is rendered in the response.") })
	public Response get() throws FMEServerException {
		// Existence was already checked by the locator for GET, so this reads the task and wraps
		// it with the shared initializer for rendering.
		return Response.ok(
				new ExistingTask(schedman.getTask(category, name), initializer)).build();
	}

	@PUT
	@ApiOperation(value = "Replace an existing scheduled task", response = ITask.class, exampleGenerator = SchedulingExampler.class,
			notes = "Replaces an existing scheduled task definition with a new scheduled task definition.")
	@ApiResponses(value = { @ApiResponse(code = 422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
			@ApiResponse(code = HttpURLConnection.HTTP_CONFLICT, message="The scheduled task already exists, or one or more failure or success topics do not exist.", response=ResourceCentricResponseNode.class),
			@ApiResponse(code = HttpURLConnection.HTTP_OK, message="Success.  The scheduled task was replaced and is rendered in the response.")})
	public Response update(MutableTask task,
			@Context TransformationsValidators vdtor) throws FMEServerException {
		// Uses the same validation as scheduling, applied before anything is converted or written.
		// A body category or name that differs from the path's gives 422.
		vdtor.topicset(task.getRequest().getNMDirectives()).bean(task)
				.same("category", category, task.getCategory()).same("name", name, task.getName())
				.assertValid();

		// Which task is updated is decided by the task built from the body, which the check above
		// holds to the path's category and name when the body gives them.
		final ExistingTask task2 = util.transmuteTask(task, initializer);
		// The converted task is both what is written to the scheduler and what is echoed back in
		// the 200 response.
		schedman.updateTask(task2.original);
		
		return Response.ok(task2).build();
	}
	
	@ApiOperation(value = "Enable or disable a scheduled task", response = FieldContainer.class, exampleGenerator = SchedulingExampler.class,
			notes = "Enables a scheduled task to be active immediately (according to its recurrence rules), or disables a task so that it is inactive.")
	@ApiResponses(value = { @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The task enable/disable state was updated and the value is repeat" +
					"ed in the response."),
			                @ApiResponse(code = 422, message = "The value field was not specified.", response=RequiredParameterResponseNode.class)})
	@PUT
	@Path("/enabled")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response enabled(@ApiParam(value = "Whether the task is enabled (true) or disabled (false)", required = true) @FormParam("value") Boolean bEnabled) 
			throws FMEServerException {
		// A missing value form field arrives as null and is rejected with 422 before any server
		// call; the locator has already confirmed the task exists.
		if (bEnabled == null) {
			throw new IllegalParameterException("The 'value' form parameter is required", "value");
		}
		
		// Fetches the current server task and changes only its enabled flag before writing it
		// back; the response echoes the requested value, for example true, wrapped in a
		// FieldContainer.
		final IFMETask task = schedman.getTask(category, name);
		task.setIsEnabled(bEnabled);
		schedman.updateTask(task);
		
		return Response.ok(FieldContainer.of(bEnabled)).build();
	}

	@DELETE
	@ApiOperation(value = "Remove a previously scheduled task", exampleGenerator = SchedulingExampler.class,
			notes = "Removes a scheduled task definition from the server.  Any jobs currently running that were initiated by the task are not affected.")
	@ApiResponses(value = { @ApiResponse(code = HttpURLConnection.HTTP_NO_CONTENT, message = "Success.  The scheduled task was removed."),
			                @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The scheduled task did not exist.", response=BaseResponseNode.class) })
	public Response remove() throws FMEServerException {
		// removeTask returning false means nothing was removed, which becomes a 404; this is the
		// only existence check a DELETE gets, since the locator skips it. Success gives 204 with
		// no body.
		if (!schedman.removeTask(category, name)) {
			throw new NotFoundException(MessageFormat.format("The task \"{0}\" of category \"{1}\" does not exist",name,category), category + '/' + name);
		}
		return Response.noContent().build();
	}
}
