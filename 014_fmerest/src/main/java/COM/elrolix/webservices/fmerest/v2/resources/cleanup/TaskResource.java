/*
 * Handles one cleanup task named by category and name. RootCleanupResource's locator sets those
 * two fields before any method here runs. GET returns the task, PUT replaces its settings, DELETE
 * removes it, and PUT /enabled switches only its enabled flag. get, update and enable find the
 * task through acquireTask, which raises NotFoundException when it is missing. update builds a
 * fresh task of the stored type and mode from the form and swaps it in with updateTask. enable
 * changes the looked-up task and writes its original object back.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.AbstractTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.TaskFactory;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.CleanupValidators;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.LocationResolver;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples.EnableTaskExampler;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples.TaskDetailExampler;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;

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
 * Describes the API for a single cleanup task
 */
@Api(value="", description = "Task Details")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class TaskResource {
    // Package-private and not injected; RootCleanupResource.task assigns both straight after the
    // container builds this object.
    String category;
    String name;

    // Injected; reads, updates and removals all use it.
    @Context
    private CleanupConnection conn;

    @Context
    private ResourceContext context;
    
    // Always throws, never returns normally. The pattern puts {1} (name) before {0} (category), so
    // category "c" and name "n" give "The task 'n' in category 'c' was not found". The second
    // argument is a relative path made from category and name.
    private void throw_NotFoundException() throws NotFoundException {
    	throw new NotFoundException(MessageFormat.format("The task ''{1}'' in category ''{0}'' was not found",category,name),PathObj.of(this.category).plus(this.name).to(PathObj.Type.relative).toString());
    }
    
    private AbstractTask acquireTask() throws FMEServerException, NotFoundException { 
        // A null result from TaskFactory.create means no such task. The cast assumes any task it
        // returns is an AbstractTask.
        AbstractTask task = (AbstractTask)TaskFactory.create(conn.getTask(category, name));
        // The return below is only reached with a non-null task, because throw_NotFoundException
        // always throws.
        if ( task == null ) throw_NotFoundException();
        return task;
    }
    
    /**
     * Returns the detailed configuration of the specified task
     * @return the task
     * @throws FMEServerException 
     * @throws NotFoundException 
     */
    @GET
    @ApiOperation(value="Cleanup Task Details", notes="Yields detailed information about a cleanup task given its category and name.", response=AbstractTask.class
    		,exampleGenerator = TaskDetailExampler.class
    		)
    @ApiResponses(value = {
    	    @ApiResponse(code = 200, message = "Success.  The task is rendered in the response."),
    		@ApiResponse(code = 422, message = "Some or all of the input fields were invalid.", response=RequiredParameterResponseNode.class),
    	    @ApiResponse(code = 404, message = "The task identified by the specified name and category does not exist.")})
    public Response get() throws FMEServerException, NotFoundException {
    	// The looked-up bean becomes the response body directly; a missing task leaves through
    	// acquireTask as NotFoundException.
    	return Response.ok(acquireTask()).build();
    }

    /**
     * Updates the configuration of the specified task
     * @return the updated task
     * @throws FMEServerException 
     */
    @PUT
    @ApiOperation(value="Update Task Details", notes="Updates detailed information for an existing cleanup task given a category and name.", response=AbstractTask.class)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response update(@ApiParam(value="Indicates a delete task", required=true) @FormParam("mode") AbstractTask.Mode mode, 
			@ApiParam(value="Description for the task") @FormParam("description") String description, 
			@ApiParam(value="Maximum age (seconds) to preserve files, files older than this will be processed by this task", required=true) @FormParam("age") long age, 
			@ApiParam(value="Specifies the source path to process files from."
					+ "To specify a shared resource path, use the following macro form: \"$(< shared resource name >)/path/to/file\".",
					required=true) @FormParam("source") String source, 
			@ApiParam(value="File filter to match files that will be processed by this task inclusively.",required=false) @FormParam("filter") String filter, 
			@ApiParam(value="Whether the task is enabled or currently disabled", required=true, defaultValue="true") @FormParam("enabled") @DefaultValue("true") Boolean e, 
            @Context CleanupValidators vdtor,
            @Context LocationResolver resolver) throws FMEServerException {
    	// The lookup runs before validation, so a missing task gives 404 even when the form is
    	// also invalid. The stored task, not the form, decides the type and mode to rebuild.
    	AbstractTask task = acquireTask();
		// age is a primitive long, so an absent value arrives as 0 rather than null and gets no
		// required check. name and category come from the path. same rejects any form mode that
		// differs from the stored mode.
		vdtor
			.required("mode", mode)
			.required("name",name)
			.required("category", category)
			.same("mode", task.getMode(), mode);
		// Only file tasks need source; job tasks ignore source and filter.
		if ( task.getType() == AbstractTask.Type.file ) {
		    vdtor.required("source", source)
		    	 .wellFormedPath("source", source);
		}
		vdtor.assertValid();
		
		// Stays null unless one of the inner switch arms below matches the stored type and mode.
		IFMECleanupTask original = null;
		switch ( task.getType() ) {
		case file: 
			switch ( task.getMode() ) {
			case delete: 
				// Uses the injected resolver parameter, applying the same source conversion as
				// task creation.
				original = conn.createDeleteFileTask(category, name, description, resolver.resolveLocation(source), filter, age, e); 
				break;
			}
			break;
		case job: 
			switch ( task.getMode() ) {
			case delete: 
				original = conn.createJobHistoryTask(category, name, description, age, e); 
				break;
			}	
			break;
		}
		// Any type and mode pair with no arm above ends here instead of reaching updateTask with
		// null.
		if ( original == null ) throw new IllegalArgumentException(MessageFormat.format("Unrecognized combination of mode ''{0}'' and type ''{1}''",task.getMode(),task.getType()));
		// All settings come from this form. An omitted description or filter is passed to the new
		// task as null rather than kept from the stored one.
		conn.updateTask(original);
		// The response is built from the newly built task, not from the bean that acquireTask
		// returned.
		return Response.ok(TaskFactory.create(original)).build();
    }

    /**
     * Removes the specified task
     * @return an empty response
     * @throws FMEServerException 
     * @throws NotFoundException 
     */
    @DELETE
    @ApiOperation(value="Remove Cleanup Task", notes="Removes a previously configured cleanup task identified by category and by name.",exampleGenerator = TaskDetailExampler.class)
    @ApiResponses(value = {
    	    @ApiResponse(code = 204, message = "Success.  The task was removed"),
    	    @ApiResponse(code = 404, message = "The task identified by the specified name and category does not exist.")})
    public Response remove() throws FMEServerException, NotFoundException {
    	// No lookup first: a false result from removeTask is treated as not found. On success the
    	// answer is 204 with no body.
    	if ( !conn.removeTask(category, name) ) throw_NotFoundException();
    	return Response.noContent().build();
    }
    
    /**
     * Enable or Disable the specified task
     * @param value whether the task is enabled
     * @return the new enabled state
     * @throws FMEServerException 
     * @throws NotFoundException 
     */
    @PUT
    @ApiOperation(value="Enable/Disable Cleanup Task", notes="Enable or disable a cleanup task", response=FieldContainer.class, exampleGenerator = EnableTaskExampler.class)
    @ApiResponses(value = {
    		@ApiResponse(code = 422, message = "The value field was not specified.", response=RequiredParameterResponseNode.class),
    	    @ApiResponse(code = 200, message = "Success.  The task enable/disable state was updated and the value is repeated in the response."),
    	    @ApiResponse(code = 404, message = "The task identified by the specified name and category does not exist.")})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/enabled")
    public Response enable( @ApiParam(value="Whether the task is enabled (true) or disabled (false)", required=true) @FormParam("value") Boolean value) throws FMEServerException, NotFoundException {
    	// value is a boxed Boolean, so a missing form field arrives as null. It is checked before
    	// the lookup, so a missing value is reported even for a task that does not exist.
    	if ( value == null ) throw new IllegalParameterException("The 'value' form parameter is required", "value");
    	AbstractTask task = acquireTask();
    	// The flag is set on the bean before the write below, and updateTask receives the
    	// IFMECleanupTask held in task.original, not the bean.
    	task.setEnabled(value);
    	conn.updateTask(task.original);
    	// The response repeats the requested value instead of re-reading the stored task.
    	return Response.ok(FieldContainer.of(value)).build();
    }
}
