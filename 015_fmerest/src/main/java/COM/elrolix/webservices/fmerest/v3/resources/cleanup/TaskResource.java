/*
 * Serves one cleanup task, reached through RootCleanupResource.task, which sets category and name
 * before any handler here runs. The get, update and enable handlers load the stored task through
 * acquireTask, which fetches it from CleanupConnection and wraps it with TaskFactory. remove calls
 * the connection directly. update builds a whole new task of the stored type and mode and replaces
 * the old one. enable changes only the enabled state and writes the wrapped server task back.
 */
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
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.business.CleanupValidators;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.business.LocationResolver;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.EnableTaskExampler;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.TaskDetailExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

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
 * Task information resource.
 * <p>
 * The task detail resource has most of what you need to manage cleanup tasks.
 * 
 *
 */
@Api(value="", description="Task Details")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class TaskResource {

	/* ===============================================================================================
     * fields
     * =============================================================================================== */
    
    /**
     * the category of the current task.
     */
    String category;
    
    /**
     * name of the task
     */
    String name;
	
	/**
	 * reference to a cleanup connection
	 */
	@Context private CleanupConnection conn;
    
    /**
     * resource context
     */
    @Context private ResourceContext context;
    
    
    /* ===============================================================================================
     * private methods
     * =============================================================================================== */

    /**
     * Takes an abstract task and converts it back into one of its subclasses or throws a 
     * FMEServerException.
     * @return the task to perform actions on
     * @throws FMEServerException
     * @throws NotFoundException 
     */
    private AbstractTask acquireTask()
    		throws FMEServerException, NotFoundException
    {
    	// The stored task is looked up by the category and name set on this resource. The factory
    	// result is cast to AbstractTask so callers can reach getType, getMode, setEnabled and the
    	// wrapped original.
    	return (AbstractTask)TaskFactory.create(this.conn.getTask(this.category, this.name));
    }

    /* ===============================================================================================
     * get detailed information about a task
     * =============================================================================================== */

    @GET
    @ApiOperation(value="Cleanup task details",
    				notes="Yields detailed information about a cleanup task given its category and name.",
    				response=ITask.class,
    				exampleGenerator = TaskDetailExampler.class
    			)
    @ApiResponses({
    				@ApiResponse(code=200, message="Success.  The task is rendered in the response."),
    				@ApiResponse(code=422, message="Some or all of the input fields were invalid.", response=RequiredParameterResponseNode.class),
    				@ApiResponse(code=404, message="The task identified by the specified name and category does not exist.")
    			})
    public Response get()
                throws FMEServerException, NotFoundException
    {
    	// The loaded AbstractTask bean itself is the response body.
    	return Response.ok(this.acquireTask()).build();
    }
    
    
    /* ===============================================================================================
     * update the details about a task
     * =============================================================================================== */

    @PUT
    @ApiOperation(value="Update task details",
    				notes="Updates detailed information for an existing cleanup task given a category and name."
    			)
    @ApiResponses({
    				@ApiResponse(code=404, message="The task does not exist.", response=BaseResponseNode.class),
    				@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
    				@ApiResponse(code=204, message="Success.  The task was replaced."),
    			})
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response update(@ApiParam(value="Indicates a delete task", required=true) @FormParam("mode") ITask.Mode mode,
    					   @ApiParam(value="Updated description of the task") @FormParam("description") String description,
    					   @ApiParam(value="Maximum age (seconds) to preserve files, files older than this will be processed by this task", required=true) @FormParam("age") long age,
	        			   @ApiParam(value="Specifies the source path to process files from." +
	        			     		   "To specify a resource connection path, use the following macro form: \"$(< resource connection name >)/path/to/file\".", required=false) @FormParam("source") String source,
	        			   @ApiParam(value="Filename filter to limit the files that will be processed by this task." +
	        			     		   " To apply this task only to files whose names end with a certain suffix, use the following macro format: \"ENDSWITH <suffix>\"." +
	        			     		   " To apply the task only to files whose names do not end with a certain suffix, use the following macro format: \"NOTENDSWITH <suffix>\"." +
	        			     		   " Filters that are not specified in these formats will be ignored.",
	        			     		   required=false) @FormParam("filter") String filter,
					       @ApiParam(value="Whether the task is currently enabled or disabled", required=true, defaultValue="true") @DefaultValue("true") @FormParam("enabled") Boolean enabled,
					       @Context CleanupValidators vdtor,
					       @Context LocationResolver resolver)
    						throws FMEServerException
    {
    	
    	// The stored task is loaded first because its type and mode decide which checks and which
    	// create call apply. A missing task fails here, before any validation.
    	AbstractTask task = this.acquireTask();
    	IFMECleanupTask original = null;
    	// Name and category are the path-derived fields, not form values. The same check compares
    	// the stored mode with the requested one, so a PUT cannot change the mode. Age is a
    	// primitive long, so a missing form value arrives as 0 and is not checked by required.
    	vdtor.required("mode",mode).required("name",name).required("category",category)
    		 .same("mode",task.getMode(),mode);

    	// Source is required only for file tasks. For job tasks, source and filter are ignored.
    	if ( task.getType() == ITask.Type.file ) {
    		vdtor.required("source",source).wellFormedPath("source", source);
    	}
    	
    	vdtor.assertValid();

    	// The stored type and mode are used here, not the form values. Each inner switch handles
    	// only delete, so any other combination leaves original null.
    	switch ( task.getType() ) {
    	case file:
    		switch ( task.getMode() ) {
    		case delete:
    			original = conn.createDeleteFileTask(category, name, description, resolver.resolveLocation(source), filter, age, enabled);
    			break;
    		}
    		break;
    	case job:
    		switch ( task.getMode() ) {
    		case delete:
    			original = conn.createJobHistoryTask(category, name, description, age, enabled);
    			break;
    		}
    		break;
    	}
    	
    	// A null original means no case matched, so nothing is sent to the connection.
    	if ( original == null ) {
    		throw new IllegalArgumentException(
    				MessageFormat.format("Unrecognized combination of mode ''{0}'' and type ''{1}''", task.getMode(), task.getType()) );
    	}
    	
    	// Every setting of the new task comes from this request. Description and filter are passed
    	// as given, null included, and are not copied from the stored task.
    	conn.updateTask(original);
    	
    	return Response.noContent().build();
    }


    /* ===============================================================================================
     * remove task
     * =============================================================================================== */

    @DELETE
    @ApiOperation(value="Remove cleanup task",
    				notes="Removes a cleanup task.",
    				exampleGenerator = TaskDetailExampler.class
    			)
    @ApiResponses({
    				@ApiResponse(code=204, message="Success.  The task was removed"),
    				@ApiResponse(code=404, message="The task identified by the specified name and category does not exist.")
    			})
	public Response remove()
                throws FMEServerException, NotFoundException
    {
    	// removeTask returning false is reported as 404. The message lists name then category, so
    	// {1} is the name and {0} the category. The second argument is the relative path made of
    	// category plus name.
    	if ( !this.conn.removeTask(this.category, this.name) ) {
    		throw new NotFoundException(
    				MessageFormat.format("The task ''{1}'' in category ''{0}'' was not found", this.category, this.name),
    				PathObj.of(this.category).plus(this.name).to(PathObj.Type.relative).toString());
    	}
    	
    	return Response.noContent().build();
    }


    /* ===============================================================================================
     * enable/disable
     * =============================================================================================== */

    @PUT
    @ApiOperation(value="Enable/disable cleanup task",
    				notes="Enables or disables a cleanup task",
    				exampleGenerator = EnableTaskExampler.class
    			)
    @ApiResponses({
    				@ApiResponse(code=422, message="The \"value\" field was not specified.", response=RequiredParameterResponseNode.class),
    				@ApiResponse(code=204, message="Success.  The enabled/disabled state of the task was updated."),
    				@ApiResponse(code=404, message="The task identified by the specified name and category does not exist.")
    			})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/enabled")
    public Response enable(@ApiParam(value="Whether the task is enabled (true) or disabled (false)", required=true) @FormParam("value") Boolean enabled,
    					   @Context CleanupValidators vdtor)
    						throws FMEServerException, NotFoundException
    {
    	// The value is checked before the task is loaded, so a request missing "value" fails with
    	// 422 even if the task does not exist.
    	vdtor.required("value",enabled).assertValid();

    	AbstractTask task = this.acquireTask(); 
    	// Unlike update, no new task is built. Only the enabled state is changed on the loaded
    	// task.
    	task.setEnabled(enabled);
    	
    	// The wrapped server task, task.original, is what goes to updateTask. Settings other than
    	// enabled stay as they were stored.
    	conn.updateTask(task.original);
    	
    	return Response.noContent().build();
    }

}
