/*
 * Handles get, replace and delete on one scheduled task, identified by the category and name that
 * the /schedules locator stores before any handler runs. Reads wrap the scheduler's task in an
 * ExistingTask. Replacement validates the body against the path, converts it, and may carry over
 * published parameters from the stored task before sending the update. Removal reports a missing
 * task as not found.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskInitializer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskUtil;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.examples.SchedulingExampler;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.business.TransformationsValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api (value = "", description = "Scheduled Task")
@Produces ("application/json")
@Consumes ("application/json")
public class TaskResource
{
	// These are package-private so RootSchedulingResource can assign them right after obtaining
	// this instance; unlike the fields below, they are not injected.
	String category_;
	String name_;

	@SuppressWarnings ("unused") @Context private TaskUtil util_;
	@SuppressWarnings ("unused") @Context private SchedulerConnection schedman_;
	@SuppressWarnings ("unused") @Context private TaskInitializer initializer_;

	// The stored task is fetched on each call and wrapped with the injected initializer.
	@GET
	@ApiOperation (value = "Retrieve an existing schedule", response = ExistingTask.class, exampleGenerator = SchedulingExampler.class,
		notes = "Retrieves a schedule configured on FME Server.  Use the detail parameter to determine whether workspace request information is also retrieved.")
	@ApiResponses (@ApiResponse (code = 200, message = "Success.  The schedule is rendered in the response."))
	public Response get() throws FMEServerException
	{
		return Response.ok(new ExistingTask(schedman_.getTask(category_, name_), initializer_)).build();
	}

	@PUT
	@ApiOperation (value = "Replace an existing scheduled task", exampleGenerator = SchedulingExampler.class,
			notes = "Replaces the definition of an existing schedule with a new definition.")
	@ApiResponses ({
		@ApiResponse (code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
		@ApiResponse (code = 409, message = "The schedule already exists, or one or more failure or success topics do not exist.", response = ResourceCentricResponseNode.class),
		@ApiResponse (code = 204, message = "Success.  The schedule was replaced.") })
	public Response update (MutableTask task, @Context TransformationsValidators vdtor) throws FMEServerException
	{
		// The category and name in the body are checked against those in the path, and then topics
		// and bean fields are checked as on creation.
		vdtor.same("category", category_, task.getCategory())
			.same("name", name_, task.getName())
			.topicset(task.getRequest().getNMDirectives())
			.bean(task).assertValid();
		task.getRequest().assignSubsection("SERVER_SCHEDULER");
		ExistingTask task2 = util_.transmuteTask(task, initializer_);
		// The stored task is read only after the new one is converted. It is used solely to
		// compare repository and workspace and to supply missing parameters.
		ExistingTask oldTask = new ExistingTask(schedman_.getTask(category_, name_), initializer_);
		// When the same workspace is kept, carry over published parameters not given in the new request
		if (oldTask.getRepository() != null && oldTask.getRepository().equals(task2.getRepository()) && oldTask.getWorkspace().equals(task2.getWorkspace())) {
            // Parameters are merged by name. Given old A=1, B=2 and new B=5, the request ends up
            // with B=5 from the body plus A=1 from the stored task, so a PUT that omits a
            // parameter keeps its old value.
            Request request = task2.getRequest();
            Map<String,IInstance> newParams = new HashMap<String, IInstance>();
            for (IInstance param : request.getPublishedParameters()) {
                newParams.put(param.getName(), param);
            }
            for (IInstance param : oldTask.getRequest().getPublishedParameters()) {
                if (!newParams.containsKey(param.getName()))
                    request.addPublishedParameter(param);
            }
        }
		// As on creation, the scheduler receives the wrapped original object of the converted
		// task.
		schedman_.updateTask(task2.original);
		return Response.noContent().build();
	}

	@DELETE
	@ApiOperation (value = "Remove a schedule", exampleGenerator = SchedulingExampler.class,
	notes = "Removes a schedule from FME Server.  Any jobs currently running that were initiated by the schedule are not affected.")
	@ApiResponses ({
		@ApiResponse (code = 204, message = "Success.  The schedule was removed."),
		@ApiResponse (code = 404, message = "The schedule does not exist.", response = BaseResponseNode.class) })
	public Response remove() throws FMEServerException
	{
		// A false result from the scheduler means no task matched. It becomes a NotFoundException
		// whose message names both parts and whose resource identifier is category/name.
		if (!schedman_.removeTask(category_, name_))
			throw new NotFoundException(MessageFormat.format("The task \"{0}\" of category \"{1}\" does not exist", name_, category_), category_+'/'+name_);
		return Response.noContent().build();
	}
}
