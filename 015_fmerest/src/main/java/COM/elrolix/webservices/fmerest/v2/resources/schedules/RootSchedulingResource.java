/*
 * Serves the REST root for scheduled tasks: listing, creating, and routing to a single task by
 * category and name. Each method works through the injected scheduler connection, with the task
 * utility and initializer turning request beans into scheduler tasks and back. Creation validates
 * the request, converts it, rejects a duplicate category and name, then schedules it. The
 * sub-resource locator checks that the task exists, except for DELETE, and hands a TaskResource
 * its category and name before returning it.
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
 * Represents the root resource of the <i>Schedules</i> category.  The
 * subresources of this category are as follows:
 *
 * <ul>
 *     <li><code>/</code></li>
 *     <li><code>/{category}/{name}</code></li>
 * </ul>
 */
@Path("/schedules")
@Api (
        value           = "/schedules",
        description     = "Task Scheduling Manager"
)
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class RootSchedulingResource {

    // GET on the root lists tasks; the optional enabled query value is passed as a Boolean, so it
    // stays null when the query omits it.
    @GET
    @ApiOperation(
            value       = "List scheduled tasks",
            response    = ITask.class,
            responseContainer = "List",
            notes       = "Retrieves a list of all the scheduled tasks on FME Server, optionally filtered " +
                          "by enabled/disabled status."
    )
    @ApiResponses(
            value       =   {
                                @ApiResponse (
                                        code        = 200,
                                        message     = "Success.  The list of tasks is rendered in the response body.")
                            }
    )
    public Response list(
            @ApiParam(
                    value = "Filters the results by returning only enabled tasks, disabled tasks, or no filter."
            )
            @QueryParam("enabled")
            final Boolean bEnabled,

            @Context
            final CoreConnection conn) throws FMEServerException {

        // The tasks fetched from the scheduler go with the initializer and the enabled flag to
        // TaskList.create, which builds the body of a 200 response.
        return     Response.ok(
                TaskList.create(
                        schedman.getTasks(null),
                        initializer,
                        bEnabled))
                .build();
    }


    // POST on the root creates a task; the 422, 409 and 201 outcomes in the annotations correspond
    // to the validation, duplicate and success paths below.
    @POST
    @ApiOperation(
            value           =   "Schedule a new task",
            response        =   ITask.class,
            exampleGenerator=   SchedulingExampler.class,
            notes           =   "Schedules a new FME Server task using a job transformation with a workspace on FME Server, which " +
                                "can be run immediately, at a later time, intermittently, once only, or according to a CRON expression."
                            )
    @ApiResponses(
            value           =   {
                                    @ApiResponse(
                                            code = 422,
                                            message = "Some or all of the input parameters are invalid.",
                                            response = ValidationResponseNode.class),

                                    @ApiResponse (
                                            code = 409,
                                            message = "The scheduled task already exists, or one or more failure or success topics do not exist.",
                                            response = ResourceCentricResponseNode.class),

                                    @ApiResponse (
                                            code = 201,
                                            message = "Success.  The task was scheduled.  A URI and information about the task is rendered in the response.")

                                }
    )
    public Response schedule(final MutableTask task, @Context final TransformationsValidators vdtor) throws FMEServerException {

        // Validation of the task's notification directives and of the bean itself runs before any
        // conversion or scheduler call, so an invalid request is stopped before it reaches the
        // scheduler.
        vdtor.topicset(task.getRequest().getNMDirectives())
                .bean(task)
                .assertValid();

        // The task is converted before the duplicate check, so conversion runs even for a request
        // that is then rejected as a conflict.
        final ExistingTask tsk = util.transmuteTask(task, initializer);

        // Category and name together identify a task; the same pair is used for the existence
        // check, the error message and the created URI.
        if(schedman.taskExists(task.getCategory(), task.getName())) {
            // The "category/name" argument names the conflicting fields in the response node, and
            // the reason is marked as exists.
            throw new ConflictException(
                    MessageFormat.format(
                            "A scheduled task beneath category \"{0}\" called \"{1}\" already exists",
                            task.getCategory(),
                            task.getName()),
                    "category/name",
                    ResourceCentricResponseNode.Reason.exists
            );
        }

        // The scheduler receives the converted task's original object, while the converted wrapper
        // itself becomes the response entity.
        schedman.scheduleTask(tsk.original);
        // The Location URI is built from category and name joined by a slash; for example,
        // category "nightly" and name "backup" yield a created URI ending in nightly/backup.
        return Response
                .created(uribuilder.created(task.getCategory() + '/' + task.getName()).build())
                .entity(tsk)
                .build();
    }


    // Sub-resource locator: it has no HTTP method annotation, so it matches any method on
    // /{category}/{name} and passes the request on to the returned TaskResource.
    @Path("/{category}/{name}")
    @ApiResponses(
            value       =  @ApiResponse(
                                code = 404,
                                message = "The requested task was not found.",
                                response = ResourceCentricResponseNode.class)
    )
    public TaskResource task(
                            @PathParam("category")
                            final String sCategory,

                            @PathParam("name")
                            final String sName,

                            @Context
                            final HttpContext htctx,

                            @Context
                            final ResourceContext context
                        ) throws FMEServerException {

        // deletion is allowed to proceed even if the task does not exist
        if(!RequestMethod.DELETE.name().equals(htctx.getRequest().getMethod()) &&
            !schedman.taskExists(sCategory, sName))
            throw new NotFoundException(
                    MessageFormat.format(
                            "The task \"{0}\" of category \"{1}\" does not exist",
                            sName,
                            sCategory),
                    sCategory + '/' + sName
            );


        // Obtaining the resource through the ResourceContext, not with new, lets the framework
        // inject its @Context fields.
        final TaskResource tr  = context.getResource(TaskResource.class);
        // Category and name are set directly on the instance before it is returned; the
        // TaskResource's handlers depend on them being filled in.
        tr.category            = sCategory;
        tr.name                = sName;

        return tr;
    }

    // The scheduler connection is the one used for every read and write here: listing, existence
    // checks and scheduling.
    @Context
    private SchedulerConnection
            schedman;

    // Builds the Location URI for newly created tasks.
    @Context
    private URIBuilder
            uribuilder;

    // Converts a MutableTask from the request into an ExistingTask for scheduling and for the
    // response body.
    @Context
    private TaskUtil
            util;

    // Passed to both the task list and the conversion so that both build tasks the same way.
    @Context
    private TaskInitializer
            initializer;
}
