/*
 * Handles the /cleanup endpoints. It creates job-history and file delete tasks from form fields,
 * lists tasks either all together or filtered by type, and hands single-task and configuration
 * requests to sub-resources. Both create methods follow one order: record problems in
 * CleanupValidators, call assertValid, build the task through CleanupConnection for the given
 * mode, register it with addTask, then answer 201 with a URI made from the task's category and
 * name. The connection, the location resolver and the resource context are injected through
 * @Context and used by the handlers.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.collections.FilteredTaskList;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.collections.TaskPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.business.CleanupValidators;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.business.LocationResolver;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.NewFileTaskExampler;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples.NewJobTaskExampler;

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

/**
 * Cleanup Tasks.
 * <p>
 * The cleanup API lets you manage tasks that purge logs and files older than a specified date.
 * 
 *
 */
@Api(value="/cleanup", description="Cleanup Manager", position=1)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/cleanup")
public class RootCleanupResource {

    /* ===============================================================================================
     * fields
     * =============================================================================================== */

    /**
     * the resource context 
     */
    @Context private ResourceContext context;
    
    /**
     * the cleanup connection
     */
    @Context private CleanupConnection conn;
    
    /**
     * the location resolver
     */
    @Context private LocationResolver locations;


	/*
     * job cleanup 
     */
        
    @ApiOperation(value="Create job cleanup task",
			        notes="Creates a job delete task, which culls job history permanently from the database.",
			        exampleGenerator = NewJobTaskExampler.class)
    @ApiResponses({
            	// These responses only describe outcomes for the API documentation. The handler
            	// itself sets just the 201 status, through Response.created.
            	@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
                @ApiResponse(code=409, message="The cleanup task already exists.", response=ResourceCentricResponseNode.class),
    			@ApiResponse(code=201, message="Success.  The task was created.  A URI is rendered in the response.")
            })
    @Path("/tasks/jobs/")
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response newJobTask(@ApiParam(value="Indicates a delete task", required=true) @FormParam("mode") ITask.Mode mode,
    		                   @ApiParam(value="Category in which to put the task", required=true) @FormParam("category") String category,
		                       @ApiParam(value="Name to identify the task", required=true) @FormParam("name") String name,
		                       @ApiParam("Description of the task") @FormParam("description") String description,
    		                   @ApiParam(value="Maximum age (seconds) to preserve job history, job history older than this age will be processed by this task", required=true) @FormParam("age") Long age,
    		                   @ApiParam(value="Whether the task is currently enabled or disabled", required=true, defaultValue="true") @DefaultValue("true") @FormParam("enabled") Boolean enabled,
    		                   @Context CleanupValidators vdtor,
    		                   @Context URIBuilder uriib)
			    		    	    throws FMEServerException
    {
    	// All four problems are collected before assertValid, so one response can list every
    	// missing field. Mode has to be checked before the switch, because switching on a null
    	// mode throws NullPointerException.
    	vdtor.required("mode",mode).required("age",age).required("name",name).required("category",category);
    	// Ends the request before any task is built. The switch below then relies on mode having
    	// passed the required check.
    	vdtor.assertValid();

    	IFMECleanupTask original;
    	// Only the delete mode builds a task. Any other Mode constant ends in
    	// IllegalParameterException naming the "mode" field and its value.
    	switch ( mode ) {
    	case delete: 
    		// The task returned here is not used until addTask below. Creating and registering are
    		// separate calls, and an unknown mode never reaches either of them.
    		original = conn.createJobHistoryTask(category, name, description, age, enabled);
    		break;
    	default:
    		throw new IllegalParameterException(
    				MessageFormat.format("The mode ''{0}'' is not recognized", mode), "mode", mode);
    	}
    	
    	// Registration happens only after a task object exists, so a failed create leaves nothing
    	// added.
    	conn.addTask(original);
    	
    	// The URI suffix comes from the category and name read back from the created task, not
    	// from the raw form values. For example, category "Default" and name "purge" become the
    	// PathObj made of "Default" plus "purge", appended to the chomped request URI.
    	return Response.created(
    			uriib.created()
    				 .chomp()
    				 .suffix(PathObj.of(original.getCategory()).plus(original.getName()).toString())
    				 .build()).build();
    }
    
    /*
     * file cleanup 
     */
    
    @ApiOperation(value="Create file cleanup task",
    				notes="Creates a file delete task that deletes old files permanently from the file system",
    				exampleGenerator = NewFileTaskExampler.class)
    @ApiResponses({
    				// As for job tasks, these codes are documentation. Only 201 is set in the
    				// method body.
    				@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
    				@ApiResponse(code=409, message="The cleanup task already exists.", response=ResourceCentricResponseNode.class),
    				@ApiResponse(code=201, message="Success.  The task was created.  A URI is rendered in the response.")
    			})
    @Path("/tasks/files/")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response newFileTask(@ApiParam(value="Indicates a delete task", required=true) @FormParam("mode") ITask.Mode mode,
	             			 @ApiParam(value="Category in which to put the task", required=true) @FormParam("category") String category,
	        			     @ApiParam(value="Name to identify the task", required=true) @FormParam("name") String name,
	        			     @ApiParam("Description of the task") @FormParam("description") String description,
	      			         @ApiParam(value="Maximum age (seconds) to preserve files; files older than this age will be processed by this task", required=true) @FormParam("age") Long age,
	        			     @ApiParam(value="Specifies the source path to process files from." +
	        			     		         "To specify a resource connection path, use the following macro form: \"$(< resource connection name >)/path/to/file\".", required=true) @FormParam("source") String source,
	        			     @ApiParam(value="Filename filter to limit the files that will be processed by this task." +
	        			     				 " To apply this task only to files whose names end with a certain suffix, use the following macro format: \"ENDSWITH <suffix>\"." +
	        			     				 " To apply the task only to files whose names do not end with a certain suffix, use the following macro format: \"NOTENDSWITH <suffix>\"." +
	        			     				 " Filters that are not specified in these formats will be ignored.",
	        			     		required=false) @FormParam("filter") String filter,
    	 				     @ApiParam(value="Whether the task is currently enabled or disabled", required=true, defaultValue="true") @DefaultValue("true") @FormParam("enabled") Boolean enabled,
    						 @Context CleanupValidators vdtor,
    						 @Context URIBuilder uriib)
    						throws FMEServerException
    {
    	// Source is checked twice: required catches a missing value, and wellFormedPath checks its
    	// shape. All problems from this chain are collected and reported together by assertValid.
    	vdtor.required("source",source).required("mode",mode).required("age",age).required("name",name).required("category",category).wellFormedPath("source", source);
    	vdtor.assertValid();

    	IFMECleanupTask original;
    	// The try covers the whole switch, so an IllegalArgumentException raised while resolving
    	// the source or creating the task is reported as an invalid source path.
    	try {
    		switch ( mode ) {
    		case delete: 
    			// resolveLocation turns the source, possibly in the "$(name)/path" macro form,
    			// into a location before the task is created. The filter is optional and is passed
    			// through unchanged, even when it is null.
    			original = conn.createDeleteFileTask(category, name, description, locations.resolveLocation(source), filter, age, enabled);
    			break;
    		default:
    			throw new IllegalParameterException(
    					MessageFormat.format("The mode ''{0}'' is not recognized", mode), "mode", mode);
    		}
    	} catch (IllegalArgumentException iae ) {
    		// The error message quotes the raw source string the client sent, not the resolved
    		// location.
    		throw new IllegalParameterException(
    				MessageFormat.format("The source path ''{0}'' is not valid", source ), "sources", source );
    	}
    	
    	conn.addTask(original);
    	
    	return Response.created(
    			uriib.created()
    				 .chomp()
    				 .suffix(PathObj.of(original.getCategory()).plus(original.getName()).toString())
    				 .build()).build();
    }

    /*
     * general
     */
    @ApiOperation(value="List cleanup tasks",
    				notes="Returns a list of all cleanup tasks currently configured (but not necessarily all active) on FME Server."  +
    					  "  For more information about a particular task, use the 'details' API call.",
    				response=TaskPaginationContainer.class)
    @ApiResponses(
			@ApiResponse(code=200, message="Success.  The list of tasks is rendered in the response body.")
		 )
    @Path("/tasks")
    @GET
    public Response list()
    		    throws FMEServerException
    {
    	
    	// The total passed along with the list comes from getNumTasks(null) on the connection. It
    	// is not counted from the returned list.
    	return Response.ok(
    				TaskPaginationContainer.generate(conn.getTasks(), conn.getNumTasks(null))
    			).build();
    }

    /*
     * by type
     */
    
    @ApiOperation(value="List file system cleanup tasks",
    				notes="Returns a list of all the file system cleanup tasks configured (but not necessarily enabled) on FME Server." + 
    						"  For more information about a particular task, use the 'details' API call.",
    				response=TaskPaginationContainer.class)
    @GET
    @ApiResponses(
			@ApiResponse(code=200, message="Success.  The list of tasks is rendered in the response body.")
		 )
    @Path("/tasks/files")
    public Response files()
    		    throws FMEServerException
    {
    	
    	// Filters the full task list to file tasks in memory. The total then comes from the
    	// filtered list's size, so it matches the number of items returned.
    	FilteredTaskList taskList = FilteredTaskList.create(conn.getTasks(), ITask.Type.file);
    	return Response.ok(
    				TaskPaginationContainer.create(taskList, taskList.size())
    			).build();
    }
    
    /**
     * Works like files(), but keeps only ITask.Type.job tasks.
     */
    @ApiOperation(value="List job history cleanup tasks",
    				notes="Returns a list of all job history cleanup tasks currently configured (but not necessarily enabled) on FME Server." + 
    						"  For more information about a particular task, use the 'details' API call.",
    				response=TaskPaginationContainer.class)
    @GET
    @ApiResponses(
    		@ApiResponse(code=200, message="Success.  The list of tasks is rendered in the response body.")
    	 )
    @Path("/tasks/jobs")
    public Response jobs()
    		    throws FMEServerException
    {
    	// As in files(), the count is the size of the filtered list, not a server-wide total.
    	FilteredTaskList taskList = FilteredTaskList.create(conn.getTasks(), ITask.Type.job);
    	return Response.ok(
    			TaskPaginationContainer.create(taskList, taskList.size())
    		).build();
    }

    /* ===============================================================================================
     * get detailed information about a task
     * =============================================================================================== */
    
    @Path("/tasks/details/{category}/{name}")
    @ApiResponses(
    		@ApiResponse(code=404, message="The task identified by the specified name and category does not exist.")
    	 )
    public TaskResource task(@PathParam("category") @ApiParam(value="Category of the task", required=true) String category,
    		                 @PathParam("name") @ApiParam(value="Name of the task", required=true) String name)
    {
    	// This sub-resource locator has no HTTP method annotation, so the request continues into
    	// TaskResource. Obtaining the resource through the context lets its own @Context fields be
    	// injected.
    	TaskResource resource = 
    			this.context.getResource(TaskResource.class);
    	
    	// Category and name must be set before the locator returns, because every TaskResource
    	// handler reads them through acquireTask or remove.
    	resource.category = category;
    	resource.name = name;
    	return resource;
    }
    
    /* ===============================================================================================
     * get detailed information about the configuration
     * =============================================================================================== */
    
    @Path("/configuration")
    public ConfigurationResource configuration()
    {
    	// Also a sub-resource locator. The request continues into ConfigurationResource.
    	ConfigurationResource resource = 
    			this.context.getResource(ConfigurationResource.class);
    	
    	// Unlike task(), no fields are set on the returned resource.
    	return resource;
    }
    
}
