/*
 * Root JAX-RS resource for /cleanup. It creates file and job-history cleanup tasks from form
 * posts, lists configured tasks either all together or by task type, and hands out sub-resources
 * for a single task and for the configuration. Creation handlers check fields through the injected
 * Validators, build the task through the CleanupConnection, add it, and answer 201 with a Location
 * pointing at the task's details route. Listing handlers fetch a list from the connection and wrap
 * it in a TaskPaginationContainer. The sub-resource locators get their objects from the
 * ResourceContext, so those objects are injected before use.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.collections.TaskPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.NewFileTaskExampler;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "/cleanup",
        description = "Cleanup Manager",
        position = 2)
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
@Path("/cleanup")
public class RootCleanupResource {

  // <editor-fold defaultstate="collapsed" desc="State">
  @Context
  private ResourceContext context;

  /**
   * The connection carries out every task operation in this class. The ResourceContext above is
   * used only by the two sub-resource locators.
   */
  @Context
  private CleanupConnection conn;
  // </editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Tasks">
  /**
   *
   * @param mode Decides the type of cleanup task to create
   * @param category Determines the category in which to put the new task
   * @param name Name of the new task
   * @param description Description of the new task.
   * @param age Maximum number of seconds the associated job history entries will be kept. Older
   * entries will be deleted by this task.
   * @param enabled Set this to False to temporarily disable the new task. Defaults to True.
   */
  @Path("/tasks/jobs/")
  @POST
  @Consumes(APPLICATION_FORM_URLENCODED)
  public Response newJobTask(@FormParam("mode") ITask.Mode mode, //
          @FormParam("category") String category, //
          @FormParam("name") String name, //
          @FormParam("description") String description, //
          @FormParam("age") Long age,
          @FormParam("enabled") @DefaultValue("true") Boolean enabled, @Context Validators vdtor,
          @Context URIBuilder uriib) throws FMEServerException {

    // Checks are chained on one Validators object. age is a boxed Long, so a missing field arrives
    // as null for the required check instead of as 0. enabled is not checked, because
    // @DefaultValue makes it true when absent.
    vdtor.required("mode", mode).required("age", age).isNotEmpty("name", name).required("category", category);
    // Validation comes before the switch: switching on a null mode would throw
    // NullPointerException.
    vdtor.assertValid();

    // Only the delete mode creates a job-history task. Any other mode is rejected with
    // IllegalParameterException naming the mode parameter.
    switch (mode) {

      case delete:
        // The task is built first and added in a separate call, so a failure while building adds
        // nothing.
        IFMECleanupTask original = this.conn.createJobHistoryTask(category, name, description, age, enabled);
        this.conn.addTask(original);
        // The Location is the created URI with a path appended from details, the task's category
        // and the task's name, which matches the /tasks/details/{category}/{name} locator below.
        // Category and name are read back from the created task, not from the form fields.
        return Response.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build()).build();

      default:
        // In MessageFormat, a doubled '' is a literal single quote, so the message quotes the mode
        // value.
        throw new IllegalParameterException(MessageFormat.format("The mode ''{0}'' is not recognized", mode), "mode", mode);
    }

  }

  /**
   * Differs from the job-task handler by a required source and an optional filter. The connection
   * turns the source string into a location before the delete-files task is built, and the filter
   * is passed through as given.
   */
  @ApiOperation(value = "Create file cleanup task",
          notes = "Creates a file delete task that deletes old files permanently from the file system",
          exampleGenerator = NewFileTaskExampler.class)
  @ApiResponses({
    @ApiResponse(code = 422, message = "Some or all of the input parameters " + "are invalid.", response = ValidationResponseNode.class),
    @ApiResponse(code = 409, message = "The cleanup task already exists.",
            response = ResourceCentricResponseNode.class),
    @ApiResponse(code = 201,
            message = "Success.  The task was created.  A URI is rendered in the " + "response.")
  })
  @Path("/tasks/files/")
  @Consumes(APPLICATION_FORM_URLENCODED)
  @POST
  public Response newFileTask(
          @ApiParam(value = "Indicates a delete task", required = true) @FormParam("mode") ITask.Mode mode,
          @ApiParam(value = "Category in which to put the task", required = true) @FormParam("category") String category,
          @ApiParam(value = "Name to identify the task", required = true) @FormParam("name") String name,
          @ApiParam(value = "Description of the task") @FormParam("description") String description,
          @ApiParam(value = "Maximum age (seconds) to preserve files; files older than this age will be processed by this task",
                  required = true) @FormParam("age") Long age,
          @ApiParam(value = "Specifies the source path to process files from." + "To specify a resource connection path, use the following macro form: \"$(< resource connection name >)/path/to/file\".",
                  required = true) @FormParam("source") String source,
          @ApiParam(value = "Filename filter to limit the files that will be processed by this task. "
                  + "To apply this task only to files whose names end with a certain suffix, use the following macro format: \"ENDSWITH <suffix>\". "
                  + "To apply the task only to files whose names do not end with a certain suffix, use the following macro format: \"NOTENDSWITH <suffix>\". "
                  + "Filters that are not specified in these formats will be ignored.") @FormParam("filter") String filter,
          @ApiParam(value = "Whether the task is currently enabled or disabled",
                  required = true,
                  defaultValue = "true") @FormParam("enabled") @DefaultValue("true") Boolean enabled,
          //
          @Context Validators vdtor, @Context URIBuilder uriib) throws FMEServerException {

    // Same checks as for job tasks, plus a required source.
    vdtor.required("source", source).required("mode", mode).required("age", age).isNotEmpty("name", name).required("category", category);
    vdtor.assertValid();

    // Declared outside the try so that the created task is still in scope for adding after the
    // exception handling.
    IFMECleanupTask original;
    try {

      switch (mode) {

        case delete:
          // createSpecificLocation runs first, as an argument. An IllegalArgumentException from it
          // or from task creation is turned by the catch below into an invalid-source error.
          original = this.conn.createDeleteFileTask(category, name, description, this.conn.createSpecificLocation(source), filter, age, enabled);
          break;

        default:
          throw new IllegalParameterException(MessageFormat.format("The mode ''{0}'' is not recognized", mode), "mode", mode);
      }
    } catch (IllegalArgumentException e) {
      // Quotes the submitted source string in the message, and the exception carries the string as
      // its value.
      throw new IllegalParameterException(MessageFormat.format("The source path ''{0}'' is not valid", source), "sources", source);
    }
    // Reached only after a task was created. The add and the 201 Location follow the same steps as
    // the job-task handler.
    this.conn.addTask(original);
    return Response.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build()).build();
  }

  @ApiOperation(value = "List cleanup tasks",
          notes = "Returns a list of all cleanup tasks currently configured (but not necessarily all active) on FME Server.  "
          + "For more information about a particular task, use the 'details' API call.",
          response = TaskPaginationContainer.class)
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response body.")
  })
  @Path("/tasks")
  @GET
  public Response list() throws FMEServerException {
    List<IFMECleanupTask> tasks = this.conn.getTasks();
    // The list's own size is passed as the total count, so the total matches the number of tasks
    // in the body.
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  @ApiOperation(value = "List file system cleanup tasks",
          notes = "Returns a list of all the file system cleanup tasks configured (but not necessarily enabled) "
          + "on FME Server.  For more information about a particular task, "
          + "use the 'details' API call.",
          response = TaskPaginationContainer.class)
  @GET
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response " + "body.")
  })
  @Path("/tasks/files")
  public Response files() throws FMEServerException {
    // This handler and the listing handlers after it differ only in the task type given to
    // getTasks. Each one passes its full list with the list's size as the total.
    List<IFMECleanupTask> tasks = this.conn.getTasks(IFMECleanupTask.Type.DeleteFiles);
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  @ApiOperation(value = "List job history cleanup tasks",
          notes = "Returns a list of all job history cleanup tasks currently "
          + "configured (but not necessarily enabled) on FME Server.  For more "
          + "information about a particular task, use the 'details' API call.",
          response = TaskPaginationContainer.class)
  @GET
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response " + "body.")
  })
  @Path("/tasks/jobs")
  public Response jobs() throws FMEServerException {
    List<IFMECleanupTask> tasks = this.conn.getTasks(IFMECleanupTask.Type.DeleteJobs);
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  @ApiOperation(value = "List token cleanup tasks",
          notes = "Returns a list of all token cleanup tasks currently "
          + "configured (but not necessarily enabled) on FME Server.",
          response = TaskPaginationContainer.class)
  @GET
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response " + "body.")
  })
  @Path("/tasks/tokens")
  public Response tokens() throws FMEServerException {
    List<IFMECleanupTask> tasks = this.conn.getTasks(IFMECleanupTask.Type.DeleteExpiredTokens);
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  @ApiOperation(value = "List system event cleanup tasks",
          notes = "Returns a list of all system event cleanup tasks currently "
          + "configured (but not necessarily enabled) on FME Server.",
          response = TaskPaginationContainer.class)
  @GET
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response " + "body.")
  })
  @Path("/tasks/systemEvent")
  public Response systemEvent() throws FMEServerException {
    final List<IFMECleanupTask> tasks = this.conn.getTasks(IFMECleanupTask.Type.DeleteSystemEvents);
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  @GET
  @ApiOperation(value = "List automation logs cleanup tasks",
          notes = "Returns a list of all automation logs cleanup tasks currently "
          + "configured (but not necessarily enabled) on FME Server.",
          response = TaskPaginationContainer.class)
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The list of tasks is rendered in the response body.")
  })
  @Path("/tasks/automationLogs")
  public Response automationLogs() throws FMEServerException {
    final List<IFMECleanupTask> tasks = this.conn.getTasks(IFMECleanupTask.Type.DeleteAutomationLogs);
    return Response.ok(TaskPaginationContainer.generate(tasks, tasks.size())).build();
  }

  /**
   * Sub-resource locator: it has no HTTP method annotation, so JAX-RS sends the rest of the
   * request to the returned TaskResource. The locator itself does not look the task up.
   */
  @Path("/tasks/details/{category}/{name}")
  @ApiResponses({
    @ApiResponse(code = 404, message = "The task identified by the specified name and " + "category does not exist.")
  })
  public TaskResource task(@PathParam("category") @ApiParam(value = "Category of the task",
          required = true) String category,
          @PathParam("name") @ApiParam(value = "Name of the task", required = true) final String name) {

    // Obtained from the ResourceContext rather than built with new, so its @Context fields are
    // injected.
    final TaskResource resource = this.context.getResource(TaskResource.class);

    // Both path values must be set before returning. JAX-RS calls the returned resource's methods
    // only after this method returns, and these two fields are how category and name reach it.
    resource.category = category;
    resource.name = name;

    return resource;
  }
  //</editor-fold>

  @Path("/configuration")
  public ConfigurationResource configuration() {
    // Locator for /cleanup/configuration. ConfigurationResource has no path of its own, so its
    // get, update and reset handlers are reached only through here. For example, a POST to
    // /cleanup/configuration/reset reaches reset, and the ResourceContext injects the resource's
    // connection.
    return this.context.getResource(ConfigurationResource.class);
  }
}
