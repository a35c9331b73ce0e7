/*
 * Handles one scheduled task, identified by a category and name that the /schedules root locator
 * sets before any request method runs. It can fetch the task, replace its definition, remove it,
 * or trigger it at once, and each operation goes through the injected scheduler connection. On
 * replacement, if the payload has no workspace request, the stored request is reused. If the
 * payload keeps the same repository and workspace, stored published parameter values that the new
 * request omits, and that the workspace still defines, are carried over. Small helpers turn
 * parameter lists into name sets and a name-keyed map for that merge.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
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
import COM.elrolix.webservices.fmerest.v3.resources.transformations.business.TransformationsValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Scheduled Task")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class TaskResource {
    
	/**
	 * Package-private so RootSchedulingResource.task can set them; they are null if this resource
	 * is obtained any other way.
	 */
	String category_;
	String name_;
	
	@Context
	private TaskUtil util_;
	
	@Context
	private SchedulerConnection schedman_;
	
	@Context
	private TaskInitializer initializer_;
	
	
    @GET
    @ApiOperation(value = "Retrieve a schedule",
    			  response = ExistingTask.class,
    			  exampleGenerator = SchedulingExampler.class,
                  notes = "Retrieves a schedule configured on FME Server.  Use the detail parameter "
                        + "to determine whether workspace request information is also retrieved.")
    @ApiResponses(@ApiResponse(code = 200,
                               message = "Success.  The schedule is rendered in the response."))
    public Response get() throws FMEServerException {
		// Reads the task from the scheduler and wraps it with the injected initializer for
		// rendering.
		return Response.ok(new ExistingTask( schedman_.getTask(category_, name_), initializer_ )).build();
	}
    
	
    /**
     * Replaces a task in three steps. First it validates the payload against the path. Then it
     * builds the new task, filling in missing parts from the stored task. Finally it sends the
     * result to the scheduler and answers 204.
     */
    @PUT
    @ApiOperation(value = "Replace a scheduled task",
                  exampleGenerator = SchedulingExampler.class,
                  notes = "Replaces the definition of an existing schedule with a new definition.")
    @ApiResponses({ @ApiResponse(code = 422,
                                 message = "Some or all of the input parameters are invalid.",
                                 response = ValidationResponseNode.class),
                    @ApiResponse(code = 409,
                                 message = "The schedule already exists, or one or more failure or success topics do not exist.",
                                 response = ResourceCentricResponseNode.class),
                    @ApiResponse(code = 204,
                                 message = "Success.  The schedule was replaced.") })
	public Response update(MutableTask request, @Context TransformationsValidators vdtor, @Context CoreConnection conn) throws FMEServerException {
    	
		ExistingTask task;
		// topicset only adds a check here; the checks are run together by the assertValid call
		// below, so topic errors and field errors come back in one response.
		if ( request.getRequest() != null ) {
			//check if nmtopic exists
			vdtor.topicset( request.getRequest().getNMDirectives() );
		}
				
		//category and name must match the path, and the task bean must be valid
		vdtor.same("category", category_, request.getCategory()).same("name", name_, request.getName()).bean(request).assertValid();
		
		// With no request in the payload, the stored task's request is copied into the payload
		// before conversion, so only the scheduling fields change.
		if ( request.getRequest() == null ) {
			//No "request" in the payload, then we have to load it from the existing item and create the task object
			ExistingTask oldTask = new ExistingTask( schedman_.getTask(category_, name_), initializer_ );
			request.setRequest( oldTask.getRequest() );
			task = util_.transmuteTask(request, initializer_);
		}
		else {
			//assign the request to the SERVER_SCHEDULER subsection
			request.getRequest().assignSubsection("SERVER_SCHEDULER");
			task = util_.transmuteTask(request, initializer_);
			// The stored task is read after conversion so its repository and workspace can be
			// compared with the new ones.
			ExistingTask oldTask = new ExistingTask( schedman_.getTask(category_, name_), initializer_ );
			// Carrying values over happens only when the stored repository is non-null and the
			// repository and workspace names both match; a change of workspace keeps only the
			// parameters that were sent.
			if ( oldTask.getRepository() != null && oldTask.getRepository().equals( task.getRepository() ) && oldTask.getWorkspace().equals( task.getWorkspace() ) ) {
				//Same workspace, check if we have parameters that have been omitted then go to get the parameter values from the old request
				Set<String> wsParamNames = getParamNames( conn.getRepository(task.getRepository()).getWorkspace( task.getWorkspace() ).getParameters() );
				Set<String> reqParamNames = getParamNames( task.getRequest().getPublishedParameters() );
				
				//filter out parameters that are still found in the request and keep those that are missing
				Map<String, IInstance> oldReqParams = getParametersAsMap( oldTask.getRequest().getPublishedParameters() );
				// Example: stored values A=1, B=2, C=3, a request that sends only A, and a
				// workspace that now defines A and B. Removing the sent names leaves B and C;
				// keeping only the workspace's names leaves B=2, which is then passed to
				// setPublishedParameters.
				oldReqParams.keySet().removeAll(reqParamNames);
				//only keep parameters that are still valid in the current workspace
				oldReqParams.keySet().retainAll(wsParamNames);
				
				//put them back to the current task request
				task.getRequest().setPublishedParameters( oldReqParams.values() );
			}
		}	
		schedman_.updateTask(task.original);
		return Response.noContent().build();
	}
    
    /**
     * Names come from the workspace's current parameter definitions, and the set removes any
     * duplicates.
     */
    private static Set<String> getParamNames(List<IFMEParameter> parameters) {
    	Set<String> paramNames = new HashSet<String>();
    	for ( IFMEParameter param : parameters ) {
    		paramNames.add( param.getName() );
    	}
    	return paramNames;
    }
    
    private static Set<String> getParamNames(Collection<IInstance> parameters) {
    	return getParametersAsMap(parameters).keySet();
    }
    
    /**
     * If two instances share a name, the later one in iteration order replaces the earlier one in
     * the map.
     */
    private static Map<String, IInstance> getParametersAsMap(Collection<IInstance> parameters) {
    	Map<String, IInstance> params = new HashMap<String, IInstance>();
    	for ( IInstance param : parameters ) {
    		params.put( param.getName(), param );
    	}
    	return params;
    }
	
    
    @DELETE
    @ApiOperation(value = "Remove a schedule", 
                  exampleGenerator = SchedulingExampler.class,
                  notes = "Removes a schedule from FME Server.  Any jobs currently running that "
                        + "were initiated by the schedule are not affected.")
    @ApiResponses({ @ApiResponse(code = 204,
                                 message = "Success.  The schedule was removed."), 
                    @ApiResponse(code = 404,
                                 message = "The schedule does not exist.",
                                 response = BaseResponseNode.class) })
	public Response remove() throws FMEServerException {
		// A false result from the scheduler means no task had this category and name, which
		// becomes a 404 naming category/name.
		if ( ! schedman_.removeTask(category_, name_) )
			throw new NotFoundException(MessageFormat.format("The task \"{0}\" of category \"{1}\" does not exist", name_, category_), category_ + '/' + name_);
		return Response.noContent().build();
	}
    
    @POST
    @Path("/trigger")
    @ApiOperation(value = "Immediately trigger a schedule\u2019s task", 
	              notes = "Immediately triggers an existing schedule\u2019s task. The schedule can be enabled or disabled.")
    @ApiResponses({
	 			@ApiResponse(code = 204, message = "Success. The schedule was triggered."), 
			    @ApiResponse(code = 404, message = "The schedule does not exist.", response = BaseResponseNode.class) 
    })
	public Response trigger() throws FMEServerException {
		// No existence check is made here, so a missing task is reported only by whatever this
		// scheduler call does.
		schedman_.triggerSchedule(category_, name_);
		return Response.noContent().build();
	}
}
