package COM.elrolix.webservices.fmerest.v3.resources.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.AbstractTask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.TaskFactory;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.EnableTaskExampler;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.TaskDetailExampler;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Per-cleanup task resource.
 *
 */
@Api(value = "", description = "Task Details")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class TaskResource {
  
  /**
   * The category in which the task resides.
   */
  String category;
  
  /**
   * The name of the task.
   */
  String name;
  
  /**
   * The connection.
   */
  @Context
  private CleanupConnection conn;
  
  /**
   * The resource context.
   */
  @Context
  private ResourceContext context;
  
  /**
   * Acquires the task.
   *
   * @return the task.
   * @throws FMEServerException on error.
   * @throws NotFoundException  not found.
   */
  private AbstractTask acquireTask() throws FMEServerException, NotFoundException {
	// The cast holds because every task TaskFactory builds extends AbstractTask. A new ITask type
	// that does not extend it would throw ClassCastException here. A null from conn.getTask passes
	// through TaskFactory.create and comes back as null.
	return (AbstractTask)TaskFactory.create(conn.getTask(category, name));
  }
  
  /**
   * Method to get a cleanup task.
   *
   * @return the task.
   * @throws FMEServerException if an general error occurs
   * @throws NotFoundException  if the task does not exist
   */
  @GET
  @ApiOperation(
      value = "Cleanup task details",
      notes = "Yields detailed information about a cleanup task given its category and name.",
      response = ITask.class,
      exampleGenerator = TaskDetailExampler.class)
  @ApiResponses(value = {
                    @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The task is rendered in the response."),
                    @ApiResponse(code = 422,
                        message = "Some or all of the input fields were invalid.",
                        response = RequiredParameterResponseNode.class),
                    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The task identified by the specified name and category does not exist.")})
  public Response get() throws FMEServerException, NotFoundException {
	// The wrapped raw task is marked @Hide, so only the model getters are rendered.
	return Response.ok(acquireTask()).build();
  }
  
  /**
   * Updates a cleanup task.
   *
   * @param mode        The mode of task to update.
   * @param description Task description.
   * @param age         Files/jobs/expired tokens/system events/automation logs older than this age, in seconds, will be deleted.
   * @param source      FME system path or connection location to process.
   * @param filter      Optional filename filter to limit the files that will be removed to files whose names end with the specified string
   *                    prefixed by "ENDSWITH", e.g. "ENDSWITH .fmw".
   * @param enabled     Whether the task is enabled.
   * @param vdtor       validator
   * @return 204 on success.
   * @throws FMEServerException if an unexpected error occurs
   */
  @PUT
  @ApiOperation(
      value = "Update task details",
      notes = "Updates detailed information for an existing cleanup task given a category and name.")
  @ApiResponses(value = {
                    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The task does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 422,
                        message = "Some or all of the input parameters are invalid.",
                        response = ValidationResponseNode.class),
                    @ApiResponse(code = HttpURLConnection.HTTP_NO_CONTENT, message = "Success.  The task was replaced.")})
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response update(
      @ApiParam(value = "Indicates a delete task", required = true) @FormParam("mode") final ITask.Mode mode,
      @ApiParam(value = "Updated description of the task") @FormParam("description") final String description,
      @ApiParam(
          value = "Maximum age (seconds) to preserve files, files older than this will be processed by this task",
          required = true) @FormParam("age") final long age,
      @ApiParam(
          value = "Specifies the source path to process files from."
                  + "To specify a resource connection path, use the following macro form: "
                  + "\"$(< resource connection name >)/path/to/file\".") @FormParam("source") String source,
      @ApiParam(
          value = "Filename filter to limit the files that will be processed by this task. "
                  + "To apply this task only to files whose names end with a certain suffix, use the following macro format: "
                  + "\"ENDSWITH <suffix>\". "
                  + "To apply the task only to files whose names do not end with a certain suffix, use the following macro format: "
                  + "\"NOTENDSWITH <suffix>\". "
                  + "Filters that are not specified in these formats will be ignored.") @FormParam("filter") final String filter,
      @ApiParam(
          value = "Whether the task is currently enabled or disabled",
          required = true,
          defaultValue = "true") @FormParam("enabled") @DefaultValue("true") final Boolean enabled,
      @Context final Validators vdtor) throws FMEServerException {
	// The task is fetched before validation because its stored mode and type decide what the
	// request must contain.
	final AbstractTask task = acquireTask();
	// Errors are collected and reported together by assertValid. The requested mode must equal the
	// stored mode, and the type is never read from the request, so an update cannot change either.
	vdtor
	.required("mode", mode)
	.required("name", name)
	.required("category", category)
	.same("mode", task.getMode(), mode);
	// Only file tasks use source and filter. The other types ignore both.
	if (task.getType() == ITask.Type.file) {
	  vdtor.required("source", source);
	}
	// Nothing is built or stored unless every check above passed.
	vdtor.assertValid();
	
	// This stays null for any mode and type pair with no branch below, and that case is rejected
	// after the switch.
	IFMECleanupTask task2 = null;
	// Every shown task model reports delete, the only Mode value.
	if (task.getMode() == ITask.Mode.delete) {
	  switch (task.getType()) {
	  case file:
	    // Each field comes from the request and is not merged with the stored task. An omitted
	    // description or filter is passed on as null, not kept.
	    task2 = conn.createDeleteFileTask(
	        category,
	        name,
	        description,
	        conn.createSpecificLocation(source),
	        filter,
	        age,
	        enabled);
	    break;
	  case job:
	    task2 = conn.createJobHistoryTask(
	        category,
	        name,
	        description,
	        age,
	        enabled);
	    break;
	  case token:
	    task2 = conn.createExpiredTokenTask(
	        category,
	        name,
	        description,
	        age,
	        enabled);
	    break;
	  case systemEvent:
	    task2 = conn.createSystemEventHistoryTask(
	        category,
	        name,
	        description,
	        age,
	        enabled);
	    break;
	  case automationLogs:
		// Unlike the other creators, this one takes enabled before age.
		task2 = conn.createDeleteAutomationLogsTask(category, name, description, enabled, age);
		break;
	  default:
		break;
	  }
	}
	
	// This is reached when a Type value has no case in the switch, for example one added to
	// ITask.Type without a branch here.
	if (task2 == null) {
	  throw new IllegalArgumentException(MessageFormat.format("Unrecognized combination of mode \'\'{0}\'\' and type \'\'{1}\'\'", task.getMode(), task.getType()));
	}
	
	// The new task replaces the stored one with the same category and name.
	conn.updateTask(task2);
	return Response.noContent().build();
  }
  
  /**
   * Removes a cleanup task.
   *
   * @return 204 on success.
   * @throws FMEServerException on error.
   * @throws NotFoundException  if not found.
   */
  @DELETE
  @ApiOperation(
      value = "Remove cleanup task",
      notes = "Removes a cleanup task.",
      exampleGenerator = TaskDetailExampler.class)
  @ApiResponses(value = {
                    @ApiResponse(code = HttpURLConnection.HTTP_NO_CONTENT, message = "Success.  The task was removed"),
                    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The task identified by the specified name and category does not exist.")})
  public Response remove() throws FMEServerException, NotFoundException {
	// False means nothing was removed, which becomes a 404. In the message, {1} is the name and
	// {0} the category. The second argument is the relative path built from category then name.
	if (!conn.removeTask(category, name)) {
	  throw new NotFoundException(
	      MessageFormat.format("The task \'\'{1}\'\' in category \'\'{0}\'\' was not found", category, name),
	      PathObj.of(category).plus(name).to(PathObj.Type.relative).toString());
	}
	return Response.noContent().build();
  }
  
  /**
   * Enables or disables a task.
   *
   * @param enabled Whether to enable the task {@code true}, to disable it {@code false}.
   * @param vdtor   Validator.
   * @return 204 on success.
   * @throws FMEServerException if an error occurs.
   * @throws NotFoundException  if such a task does not exist.
   */
  @PUT
  @ApiOperation(
      value = "Enable/disable cleanup task",
      notes = "Enables or disables a cleanup task",
      exampleGenerator = EnableTaskExampler.class)
  @ApiResponses(value = {
                    @ApiResponse(code = 422, message = "The \"value\" field was not specified.", response = RequiredParameterResponseNode.class),
                    @ApiResponse(code = HttpURLConnection.HTTP_NO_CONTENT, message = "Success.  The enabled/disabled state of the task was updated."),
                    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The task identified by the specified name and category does not exist.")})
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Path("/enabled")
  public Response enable(
      @ApiParam(value = "Whether the task is enabled (true) or disabled (false)", required = true) @FormParam("value") final Boolean enabled,
      @Context final Validators vdtor) throws FMEServerException, NotFoundException {
	// The value is checked before the lookup, so a missing value gives 422 even when the task does
	// not exist.
	vdtor
	  .required("value", enabled)
	  .assertValid();
	final AbstractTask task = acquireTask();
	// This changes the wrapped raw task in place. Saving that object keeps every other stored
	// field, unlike update, which rebuilds the task from the request.
	task.setEnabled(enabled);
	conn.updateTask(task.original);
	return Response.noContent().build();
  }
  
}
