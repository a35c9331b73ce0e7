/*
 * Exposes the /schedules REST root, which lists scheduled tasks and categories, creates tasks and
 * hands each /{category}/{name} path to a TaskResource. Listing checks the sort field, turns
 * paging, exclusion and sort options into scheduler directives, and builds an owner, category and
 * automation filter map. It then asks the injected scheduler connection for one page of tasks and
 * for the total count, and wraps both in a pagination container. Creation validates the request,
 * converts it into a task with the injected TaskUtil and TaskInitializer, and submits it to the
 * scheduler. The injected collaborators are fields, and the task locator passes the path values
 * into the sub-resource it obtains.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.library.validation.SortValidator;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.CategoryPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.TaskPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskInitializer;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.TaskUtil;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.examples.SchedulingExampler;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.business.TransformationsValidators;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/schedules")
@Api(value = "/schedules", description = "Task Scheduling Manager", position = 12)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class RootSchedulingResource {

    /**
     * Shared singleton used only to look up the localized message for the automation filter error.
     */
    private static final Application app = Application.getSingleton();
    
    @Context
    private SchedulerConnection schedman_;
    
    @Context
    private URIBuilder uribuilder_;
    
    @Context
    private TaskUtil util_;
    
    @Context
    private TaskInitializer initializer_;
    
    /**
     * Lists tasks one page at a time; an offset and limit of -1 are the defaults when the client
     * omits them. The result is served by one of two scheduler queries: an owner-only query, or a
     * general query that takes the whole filter map. In both cases the total count is fetched with
     * null directives, so it reflects the filters but ignores paging.
     */
    @ApiOperation(value = "List schedules",
                  response = TaskPaginationContainer.class,
                  notes = "Retrieves a list of all the schedules on the FME Server.")
    @ApiResponses(@ApiResponse(code = 200,
                               message = "Success.  The list of tasks is rendered in the response body."))
    @GET
    public Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  " +
    							 "If specified, 'limit' must also be specified.") 
    					 @QueryParam("offset") 
    					 @DefaultValue("-1") 
    					 int iOffset,
                         
    					 @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
     							   "If specified, 'offset' must also be specified.")     
    					 @QueryParam("limit") 
    					 @DefaultValue("-1") 
    					 int iLimit,
    					 
    					 @ApiParam("If specified, only schedules owned by the specified user will be returned.")
                         @QueryParam("owner") 
                         String owner,
                         
                         @ApiParam("If specified, only schedules of the specified category will be returned.")
                         @QueryParam("category") 
                         String category, 
                         
                         @ApiParam("If specified to 'true', schedules for enabled automations will also be returned. Default is 'false'. " + 
                        		   "This flag cannot be used with other schedule filters.")
                         @QueryParam("includeAutomations")
                         @DefaultValue("false")
                         String includeAutomations,
                         
                         @ApiParam("Specifies the sort order of the result.  Prefix the property name with '+' to sort in ascending order or '-' to sort in " +
                        		   "descending order.  For example, '+name' to sort by name in ascending order.  If the prefix is unspecified, " +
                        		   "the property will be sorted in ascending order.  If no sorting parameter is specified, the result will be " +
                        		   "sorted by 'begin' in descending order by default.  Sorting is only supported on 'name' and 'begin'.")
                         @QueryParam("sort")
                         @DefaultValue("")
                         String sortField,
                         
                         @Deprecated
                         @DefaultValue("false")
                         @QueryParam("excludeTransformationRequest")
                         boolean exclude
                         ) throws FMEServerException {
        
        //Validate the sort parameter
        SortValidator validator = new SortValidator("name", "begin");
        // Rejects a bad sort field before any scheduler call; only "name" and "begin" are
        // accepted, with an optional '+' or '-' prefix, for example "-begin".
        validator.ensureValid(sortField);
    	
        // The key is always put, so buildScheduleDirectives always sets the exclusion directive,
        // and sets it to false when the client did not ask for exclusion.
        Map<String, Boolean> excludeFieldsMap = new HashMap<String, Boolean>();
        excludeFieldsMap.put("SCHEDULE_EXCLUDE_TRANSFORMATION_REQ", exclude);
        
        // If asked to exclude the transformation request, then override the initializer.
        if (exclude){ 
            // This replaces the injected initializer on this resource instance, so the pagination
            // container below receives null in its place.
            initializer_ = null;
        }
        
        Map<String, String> dirsSchedules = buildScheduleDirectives(iOffset, iLimit, excludeFieldsMap, sortField);
        //Filter schedules by owner, category, and/or automations
        Map<String, String> scheduleFilter = new HashMap<String, String>();
        // isNotEmpty treats null and "" the same, so an omitted owner or an empty owner parameter
        // adds no filter.
        if (StringUtils.isNotEmpty(owner)) {
        	scheduleFilter.put("SCHEDULE_OWNER", owner);
        }
        if (StringUtils.isNotEmpty(category)) {
        	scheduleFilter.put("SCHEDULE_CATEGORY", category);
        }
        // includeAutomations defaults to "false" and is therefore non-empty unless a client sends
        // it empty, so the key is normally added, often with the value "false". Owner and category
        // must already be in the map at this point, because the validation checks for their keys.
        if (StringUtils.isNotEmpty(includeAutomations)) {
        	//Throw error if includeAutomations=true with owner and/or category filter
        	validateAutomationFilter(scheduleFilter, includeAutomations);
        	scheduleFilter.put("SCHEDULE_INCLUDE_AUTOMATIONS", includeAutomations);
        }
        
        // Example: owner=bob alone takes the owned-tasks query, which does not receive
        // scheduleFilter, so an includeAutomations value is not passed on. owner=bob together with
        // category=Daily takes the general query, which receives both filters.
        if ( StringUtils.isNotEmpty(owner) && StringUtils.isEmpty(category) ) {
            return Response.ok( TaskPaginationContainer.create( schedman_.getTasksOwned(owner, dirsSchedules),
                                                                schedman_.getNumTasksOwned(owner, null),
                                                                iLimit, iOffset, initializer_ ) ).build();
        }
        else {
            return Response.ok( TaskPaginationContainer.create( schedman_.getTasks(dirsSchedules, scheduleFilter),
                                                                schedman_.getNumTasks(null, scheduleFilter),
                                                                iLimit, iOffset, initializer_ ) ).build();
        }
    }
    
	
    /**
     * Creates a schedule: validate the request, assign it to the scheduler subsection, convert it
     * into a task and submit it. The response is 201 with a location built from category and name;
     * for example, category "Daily" and name "Backup" give created("Daily/Backup").
     */
    @ApiOperation(value = "Create a schedule",
                  exampleGenerator = SchedulingExampler.class,
                  notes = "Creates a schedule to run a workspace on FME Server. The schedule can run the workspace immediately, at a later time, " +
                          "intermittently, once only, or according to a CRON expression.")
    @ApiResponses({ @ApiResponse(code = 422,
                                 message = "Some or all of the input parameters are invalid.",
                                 response = ValidationResponseNode.class),
                    @ApiResponse(code = 409,
                                 message = "The schedule already exists, or one or more failure or success topics do not exist.",
                                 response = ResourceCentricResponseNode.class),
                    @ApiResponse(code = 201,
	                             message = "Success.  The schedule is created.  A URI is rendered in the response.") })
    @POST
	public Response schedule(MutableTask taskRequest, @Context TransformationsValidators vdtor) throws FMEServerException {
		//validate the notification topics and the task bean
		vdtor.topicset(taskRequest.getRequest().getNMDirectives()).bean(taskRequest).assertValid();
		//assign the request to the SERVER_SCHEDULER subsection
		taskRequest.getRequest().assignSubsection("SERVER_SCHEDULER");
		// The conversion has to come after the subsection assignment, so the built task carries
		// the SERVER_SCHEDULER section; its original object is what the scheduler accepts.
		ExistingTask task = util_.transmuteTask(taskRequest, initializer_);
		schedman_.scheduleTask(task.original);
		return Response.created(uribuilder_.created(taskRequest.getCategory() + '/' + taskRequest.getName()).build()).build();
	}
    
    
    /**
     * Sub-resource locator for one task. Getting the TaskResource from the ResourceContext lets
     * the container inject its fields, and the path values are then written into its
     * package-private fields before any of its handlers run.
     */
    @ApiResponses( @ApiResponse(code = 404,
			                    message = "The requested task was not found.",
			                    response = ResourceCentricResponseNode.class) )
    @Path("/{category}/{name}")
    public TaskResource task(@PathParam("category") String cat, @PathParam("name") String name, @Context HttpContext htctx, @Context ResourceContext context) {
        TaskResource resource = context.getResource(TaskResource.class);
        resource.category_ = cat;
        resource.name_ = name;
        return resource;
    }
    
    
    /**
     * Lists schedule categories with the same offset and limit rules as list. The count again
     * passes null directives, so the total ignores paging.
     */
    @ApiOperation(value = "List categories",
                  response = CategoryPaginationContainer.class,
                  notes = "Retrieves a list of all the schedule categories on the FME Server.")
    @ApiResponses(@ApiResponse(code = 200,
                               message = "Success.  The list of schedule categories is rendered in the response body."))
    @Path("/categories")
    @GET
    public Response categories(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  " +
			                             "If specified, 'limit' must also be specified.") 
							   @QueryParam("offset") 
							   @DefaultValue("-1") 
							   int iOffset,
                               
							   @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
							             "If specified, 'offset' must also be specified.")     
							   @QueryParam("limit") 
							   @DefaultValue("-1") 
							   int iLimit ) throws FMEServerException {
        
        Map<String,String> dirsSchedules = 
            DirectivesBuilder.start().scheduleCategoryLimit(iOffset,iLimit).build();
        
        return Response.ok( CategoryPaginationContainer.create(schedman_.getTaskCategories(dirsSchedules), 
                                                               schedman_.getNumTaskCategories(null),
                                                               iLimit, iOffset) ).build();
    }
    
    
    /**
     * Paging is always applied. Exclusion is applied only when the map has its key, which list
     * always supplies. Sorting is added only for a non-empty field, so the default "" leaves the
     * scheduler's own order in place.
     */
    private Map<String,String> buildScheduleDirectives(int iOffset, int iLimit, Map<String, Boolean> exclude, String sortField) {
        DirectivesBuilder directivesBuilder = DirectivesBuilder.start()
                                                               .scheduleLimit(iOffset, iLimit);
        if ( exclude.containsKey("SCHEDULE_EXCLUDE_TRANSFORMATION_REQ") ) {
            directivesBuilder.excludeTransformationRequest(exclude.get("SCHEDULE_EXCLUDE_TRANSFORMATION_REQ"));
        }
        
        if (StringUtils.isNotEmpty(sortField)) {
            directivesBuilder.scheduleSortOrder(sortField);
        }
          
        return directivesBuilder.build();
    }
    
    /**
     * Fails with 422 only when the flag parses as true and an owner or category filter is also
     * set. parseBoolean ignores case, so "TRUE" counts, while any value other than "true", such as
     * "yes" or "1", parses false and is allowed with other filters.
     */
    private static void validateAutomationFilter(Map<String, String> scheduleFilter, String includeAutomations) {
    	if ( Boolean.parseBoolean(includeAutomations) && hasOwnerOrCategoryFilter(scheduleFilter) ) {
			throw new UnprocessableEntityException(app.messageLogger.getMessage(406441));
    	}    	  
    }
    
    private static boolean hasOwnerOrCategoryFilter(Map<String, String> scheduleFilter) {
    	// Checks for the keys only; list adds them only for non-empty values, so a blank owner or
    	// category does not count as a filter here.
    	return scheduleFilter.containsKey("SCHEDULE_OWNER") || scheduleFilter.containsKey("SCHEDULE_CATEGORY");
    }
	
}
