/*
 * Serves the /cleanup REST root: it lists cleanup tasks (all, only file tasks, or only job tasks),
 * hands single-task requests to a TaskResource, and creates new job-history or file delete tasks
 * from form posts. The container injects every field through @Context. conn is the only path to
 * stored tasks, locations converts a file task's source path, and context builds the sub-resource.
 * Both create methods follow the same order: validate, reject an existing category/name pair,
 * build the task through conn, add it, then answer 201 with a Location under
 * details/{category}/{name} and the task in the body.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.AbstractTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.IFileTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.LiteTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.TaskFactory;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections.FilteredTaskList;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections.TaskList;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.CleanupValidators;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.LocationResolver;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples.NewFileTaskExampler;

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
 * Describes the cleanup task API
 */
@Api(value = "/cleanup", description = "Cleanup Tasks")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/cleanup")
public class RootCleanupResource {

    // Used by task() so that the container supplies the TaskResource and fills its own @Context
    // fields; a TaskResource built with new would have a null conn.
    @Context
    private ResourceContext context;

    // Every read, existence check and add in this class goes through this connection.
    @Context
    private CleanupConnection conn;

    // Only newFileTask uses it; TaskResource.update receives its resolver as a method parameter
    // instead.
    @Context
    private LocationResolver locations;

    /**
     * Obtain a list of configured cleanup tasks
     * @return the list of tasks
     * @throws FMEServerException
     */
    @ApiOperation(value = "List Cleanup Tasks", notes = "Returns a list of all cleanup tasks currently configured (but not necessarily all active) for FME Server.  For more detailed information about a particular task, use the detail API call.", 
    		response = LiteTask.class, responseContainer = "List")
    @ApiResponses(value = {
    	    @ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body.")
    	    })
    @Path("/tasks")
    @GET
    public Response list() throws FMEServerException {
        // The whole task list from the connection is wrapped as is, with no type filter applied.
        return Response.ok(TaskList.create(conn.getTasks())).build();
    }

    @ApiOperation(value = "List File System Cleanup Tasks", notes = "Returns a list of all the file-system related cleanup tasks currently configured (but not necessarily enabled) for FME Server.  For more detailed information about a particular task, use the detail API call.", 
    		response = LiteTask.class, responseContainer = "List")
    @GET
    @ApiResponses(value = {
    	    @ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body.")
    	    })
    @Path("/tasks/files")
    public Response files() throws FMEServerException {
        // Receives every task plus Type.file; jobs() below differs only by passing Type.job.
        return Response.ok(FilteredTaskList.create(conn.getTasks(), AbstractTask.Type.file)).build();
    }
    
    @ApiOperation(value = "List Job History Cleanup Tasks", notes = "Returns a list of all the job history related cleanup tasks currently configured (but not necessarily enabled) for FME Server.  For more detailed information about a particular task, use the detail API call.", 
    		response = LiteTask.class, responseContainer = "List")
    @GET
    @ApiResponses(value = {
    	    @ApiResponse(code = 200, message = "Success.  The list of tasks is rendered in the response body.")
    	    })
    @Path("/tasks/jobs")
    public Response jobs() throws FMEServerException {
        return Response.ok(FilteredTaskList.create(conn.getTasks(), AbstractTask.Type.job)).build();
    }
    
  
    // Sub-resource locator: it has no HTTP method annotation, so Jersey sends the rest of the
    // request (GET, PUT, DELETE or /enabled) to the returned TaskResource. The task's existence is
    // not checked here; TaskResource raises 404 itself when its lookup or removal fails.
    @Path("/tasks/details/{category}/{name}")
    @ApiResponses(value = {
    	    @ApiResponse(code = 404, message = "The task identified by the specified name and category does not exist.")})
    public TaskResource task(@PathParam("category") @ApiParam(value="Category of the task", required=true) String category, @PathParam("name") @ApiParam(value="Name of the task",required=true) String name)  {
        TaskResource resource = context.getResource(TaskResource.class);
        // category and name must be set before Jersey calls any TaskResource method, because every
        // one of those methods reads them.
        resource.category = category;
        resource.name = name;
        return resource;
    }

    // age is a Long, so an absent age arrives as null and fails validation. enabled defaults to
    // true when omitted.
    @Path("/tasks/jobs/")
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response newJobTask(@FormParam("mode") AbstractTask.Mode mode, 
    			@FormParam("category") String category, 
    			@FormParam("name") String name, 
    			@FormParam("description") String description, 
    			@FormParam("age") Long age, 
    			@FormParam("enabled") @DefaultValue("true") Boolean e, 
                @Context CleanupValidators vdtor,
    			@Context URIBuilder uriib) throws FMEServerException {
    		// Requiring mode guards the switch below, which would throw NullPointerException when
    		// switching on a null enum.
    		vdtor
    			.required("mode",mode)
    			.required("age",age)
    			.required("name",name)
    			.required("category", category);
    		// Nothing after this line runs unless the chained checks above pass.
    		vdtor.assertValid();

    		// The duplicate check runs before anything is created, so a conflicting request leaves
    		// storage untouched. MessageFormat turns each '' into one quote, so category "c" and
    		// name "n" produce "A cleanup task beneath category 'c' called 'n' already exists".
    		if ( conn.taskExists(category, name) ) 
    			throw new ConflictException(MessageFormat.format("A cleanup task beneath category ''{0}'' called ''{1}'' already exists",category,name), "category/name",ResourceCentricResponseNode.Reason.exists);
    		
    		// Called original because it is the server-side task object, which TaskFactory.create
    		// later turns into the response bean.
    		IFMECleanupTask original;
    		// delete is the only mode handled; any other value throws IllegalParameterException
    		// naming the mode field.
    		switch ( mode ) {
    		case delete:
    			original = conn.createJobHistoryTask(category, name, description, age, e);
	    		// Creating and adding are separate calls; createJobHistoryTask only builds the
	    		// object, and addTask stores it.
	    		conn.addTask(original); 
	    		// The Location takes category and name from the created task rather than the form,
	    		// and joins details, category and name so it matches the
	    		// /tasks/details/{category}/{name} locator above.
	    		return Response.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build()).entity(TaskFactory.create(original)).build();
    		default: throw new IllegalParameterException(MessageFormat.format("The mode ''{0}'' is not recognized",mode),"mode",mode);
    		}
    }
    
    @ApiOperation(value = "Create File Cleanup Task", notes = "Creates a file delete task which deletes old files permanently from the file system", response = IFileTask.class, 
    		exampleGenerator = NewFileTaskExampler.class )
    @ApiResponses(value = {
    		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
    		@ApiResponse(code = 409, message = "The cleanup task already exists.", response=ResourceCentricResponseNode.class ),
    		@ApiResponse(code = 201, message = "Success.  The task was created.  A URI and information about the task is rendered in the response.")})
    @Path("/tasks/files/")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response newFileTask(@ApiParam(value="Indicates a delete task", required=true) @FormParam("mode") AbstractTask.Mode mode, 
    			@ApiParam(value="Category for organizing the task", required=true) @FormParam("category") String category, 
    			@ApiParam(value="Name to identify the task", required=true) @FormParam("name") String name, 
    			@ApiParam(value="Description for the task") @FormParam("description") String description, 
    			@ApiParam(value="Maximum age (seconds) to preserve files, files older than this will be processed by this task", required=true) @FormParam("age") Long age, 
    			@ApiParam(value="Specifies the source path to process files from."
						+ "To specify a shared resource path, use the following macro form: \"$(< shared resource name >)/path/to/file\".",
	    					required=true) @FormParam("source") String source, 
    			@ApiParam(value="File filter to match files that will be processed by this task inclusively.",required=false) @FormParam("filter") String filter, 
    			@ApiParam(value="Whether the task is enabled or currently disabled", required=true, defaultValue="true") @FormParam("enabled") @DefaultValue("true") Boolean e, 
                @Context CleanupValidators vdtor,
    			@Context URIBuilder uriib) throws FMEServerException {
    		// Besides the fields a job task needs, a file task requires source, which must also
    		// pass the well-formed path check.
    		vdtor
    			.required("source", source)
    			.required("mode",mode)
    			.required("age",age)
    			.required("name",name)
    			.required("category", category)
    			.wellFormedPath("source", source);
    		vdtor.assertValid();

    		if ( conn.taskExists(category, name) ) 
    			throw new ConflictException(MessageFormat.format("A cleanup task beneath category ''{0}'' called ''{1}'' already exists",category,name), "category/name",ResourceCentricResponseNode.Reason.exists);
    		
    		IFMECleanupTask original;
    		// The try covers only task construction, so an IllegalArgumentException from
    		// resolveLocation or createDeleteFileTask becomes an IllegalParameterException that
    		// reports the source value.
    		try {
        		switch ( mode ) {
        		case delete:
        			// resolveLocation converts the submitted source, including the shared-resource
        			// macro form described above, before the task is built.
        			original = conn.createDeleteFileTask(category, name, description, locations.resolveLocation(source), filter, age, e);
        			break;
        		default: throw new IllegalParameterException(MessageFormat.format("The mode ''{0}'' is not recognized",mode),"mode",mode);
        		}
    		} catch ( IllegalArgumentException iae ) {
    			throw new IllegalParameterException(MessageFormat.format("The source path ''{0}'' is not valid",source),"sources",source);
    		}
    		// The task is added only after construction succeeded, so a rejected source leaves
    		// nothing stored.
    		conn.addTask(original); 
    		// Same 201 response as newJobTask: Location under details/{category}/{name}, with the
    		// task bean as the entity.
    		return Response.created(uriib.created().chomp().suffix(PathObj.of("details").plus(original.getCategory()).plus(original.getName()).toString()).build()).entity(TaskFactory.create(original)).build();
    }
}
