/*
 * Serves REST calls on the scheduled tasks tied to one repository workspace: GET lists them,
 * returns one, or returns a task's transformation request; POST creates a task or turns one on or
 * off; DELETE removes one; PUT is refused. The constructor reads the optional action segment after
 * 'schedules'. validate() must run before any handler, since it sets scheduleManager_ and
 * scheduler_. Every single-task operation looks the task up by category and name, then uses
 * isTaskForThisWorkspace to answer NOT_FOUND for tasks of other workspaces. Schedule-server
 * failures are rethrown wrapped in FMEWebServiceException.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;
import COM.elrolix.webservices.utility.WebServiceScheduler;

import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestWorkspaceScheduleRequest extends RestRepositoryItemRequest 
{   	
    /**
     * Builds the transformation request, task config and trigger for a new task from the request
     * parameters; null until validate() runs.
     */
    private WebServiceScheduler scheduler_;
    private IFMEScheduleManager scheduleManager_;
    /**
     * Action segment that follows 'schedules'; a null value sends doGet and doPost down their
     * default branches.
     */
    private String requestType_ = null;

    /**
     * Joined with "servicecommon" in validate() to name the resource bundle handed to the
     * scheduler.
     */
    private static final String kCommonResPrefix = "clients.common.";

    public RestWorkspaceScheduleRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters) throws FMEWebServiceException {
        super(uriTokenizer, request, parameters);
        // Moves past the segment that chose this handler, so the next call reads the optional
        // action.
        uriTokenizer.getNextPart(); // 'schedules'
        requestType_ = uriTokenizer.getNextPart();

        // Nothing may follow the action, so a URI such as .../schedules/request/extra is a
        // BAD_REQUEST.
        if (uriTokenizer.hasNextPart())
        {
        	throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST);
        }
    }

    @Override
    protected void doGet(IServiceResponse response) throws FMEWebServiceException 
    {
        // "request": the task's transformation request
        if (requestType_ != null) {
            // "request" is the only valid GET action; any other value is a BAD_REQUEST whose
            // message 418033 quotes it.
            if (!requestType_.equals("request")) {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
                                                 helper_.getResourceBundle().getMessage(418033, new Object[] {requestType_}));
            }
            getTransformationRequest(response);
        }
        else { // Get this workspace's scheduled tasks
            String category = parameters_.get("category");
            String name = parameters_.get("name");

            // Both filters are needed to pick one task; for example, a category with an empty name
            // still lists every task of this workspace.
            if (isNullOrEmpty(category) || isNullOrEmpty(name)) {
                getWorkspaceAllTasks(response);
            }
            //get one particular task
            else {
                getWorkspaceTask(category, name, response);
            }
        }
    }

    @Override
    protected void doPut(IServiceResponse response) throws FMEWebServiceException 
    {
        // Updating tasks is unsupported
        throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418013));
    }

    @Override
    protected void doPost(IServiceResponse response) throws FMEWebServiceException 
    {
        try
        {
            // "enable" and "disable" share enableTask and differ only in the flag; any other
            // action is a BAD_REQUEST.
            if (requestType_ != null) {
                if (requestType_.equals("enable")) {
                    enableTask(parameters_.get("category"), parameters_.get("name"), true);
                }
                else if (requestType_.equals("disable")) {
                    enableTask(parameters_.get("category"), parameters_.get("name"), false);
                }
                else {
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
                                                     helper_.getResourceBundle().getMessage(418033, new Object[] {requestType_})); 
                }
            }
            else {
                // Create a new scheduled task
                IFMETransformationRequest transformationRequest = scheduler_.createTransformationRequest(this.repositoryName_, this.itemName_, parameters_.get("subsection"));
                // The request comes from repository, item and the optional "subsection" parameter;
                // config and trigger are then derived from the same parameters_ that validate()
                // gave the scheduler.
                IFMETaskConfig config = scheduler_.createTaskConfig(transformationRequest);
                IFMETrigger trigger = scheduler_.createTrigger();
                scheduleManager_.scheduleTask(config, trigger);
            }
        }
        catch (FMEServerException e) 
        {
            // Server failures from lookup or scheduling surface as web-service errors.
            throw new FMEWebServiceException(e);
        }
    }

    @Override
    protected void doDelete(IServiceResponse response) throws FMEWebServiceException 
    {
        String category = parameters_.get("category");
        String name = parameters_.get("name");

        // Deleting needs both keys; either one null or empty gives BAD_REQUEST 418052.
        if (isNullOrEmpty(category) || isNullOrEmpty(name)) {
            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418052));
        }
        
        try 
        {
            IFMETask task = scheduleManager_.getTask(category, name);
            // 418059 means no such task, while 418053 below means the task runs another workspace;
            // both are NOT_FOUND.
            if (task == null) {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418059, new Object[] {category, name}));
            }
            if (!isTaskForThisWorkspace(task)) {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418053, new Object[] {category, name}));
            }
            // Removal happens only after the ownership check, so this workspace's URI cannot
            // delete a task that runs a different workspace.
            scheduleManager_.removeTask(category, name);
        }
        catch (FMEServerException e) 
        {
            throw new FMEWebServiceException(e);
        }
    }
    
    @Override
    protected void validate() throws FMEWebServiceException
    {
        // Parent checks run first, before any scheduler objects are built.
        super.validate();
        // Every handler reads this manager, so handlers must not run before validate().
        scheduleManager_ = helper_.getSchedulerSession().getScheduleManager();
        // Bundle for the request's locale and resource path, handed to WebServiceScheduler for its
        // messages.
        IFMEResourceBundle schedulerResBundle = FMEResourceManager.getResourceBundle(helper_.getResourceHelper().getLocale(),
                                                                                     (kCommonResPrefix + "servicecommon"),
                                                                                     helper_.getResourceHelper().getResourcePath());
        scheduler_ = new WebServiceScheduler(helper_.getServerSession(),
                                             helper_.getSchedulerSession(),
                                             parameters_,
                                             schedulerResBundle);
    }

    /**
     * Serializes one task only when it exists and runs this workspace, otherwise NOT_FOUND with
     * 418059 or 418053.
     */
    private void getWorkspaceTask(String category, String name, IServiceResponse response) throws FMEWebServiceException {
        try {
            IFMETask task = scheduleManager_.getTask(category, name);
            if (task != null) {
                if (isTaskForThisWorkspace(task)) {
                    RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
                    restResponse.addElement(serializeTask(task));
                    restResponse.serialize(response);
                }
                else {
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418053, new Object[] {category, name}));
                }
            }
            else {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418059, new Object[] {category, name}));
            }
        }
        catch (Exception e) {
            throw new FMEWebServiceException(e);
        }
    }

    /**
     * Only transformation tasks can match. The workspace path is split on "/"; the first segment
     * must equal repositoryName_ and the last must equal itemName_. For example,
     * "Samples/austria.fmw" matches repository "Samples" and item "austria.fmw". A path without
     * "/" yields one segment, which must then equal both names.
     */
    private boolean isTaskForThisWorkspace(IFMETask task) {
        IFMETaskConfig taskConfig = task.getTaskConfig();
        if (taskConfig instanceof IFMETransformationTaskConfig) {
            IFMETransformationRequest transformationRequest = ((IFMETransformationTaskConfig)taskConfig).getTransformationRequest();
            //if task is transformation task, compare the repository and workspace
            String[] workspacePath = transformationRequest.getWorkspacePath().split("/");

            if (workspacePath[0].equals(repositoryName_) &&
                workspacePath[workspacePath.length-1].equals(this.itemName_) ) {
                return true;
            }
        }
        return false;
    }

    //returns the ifmeTransformationRequest used by this task/schedule
    private void getTransformationRequest(IServiceResponse response) throws FMEWebServiceException {
        // Unlike the list call, this action needs both keys and gives BAD_REQUEST 418052 if either
        // is null or empty.
        String category = parameters_.get("category");
        String name = parameters_.get("name");

        if (isNullOrEmpty(category) || isNullOrEmpty(name)) {
            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418052));
        }
        try {
            IFMETask task = scheduleManager_.getTask(category, name);
            if (task != null) {
                IFMETaskConfig taskConfig = task.getTaskConfig();
                // A task of another kind has no transformation request, so it gets NOT_FOUND
                // 418060.
                if (taskConfig instanceof IFMETransformationTaskConfig) {
                    if (!isTaskForThisWorkspace(task)) {
                        throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418053, new Object[] {category, name}));
                    }
                    IFMETransformationRequest transformationRequest = ((IFMETransformationTaskConfig)taskConfig).getTransformationRequest();

                    RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

                    // Props tag the IFMETransformationRequest class and are compiled before being
                    // installed on the response's serializer, which then writes the root element
                    // holding the request.
                    SerializationProps sProps = new SerializationProps();
                    RestResponseElement root = new RestResponseElement("fmeTransformationRequest");
                    root.setValue(transformationRequest);
                    sProps.tagClass(IFMETransformationRequest.class);
                    sProps.compile();
                    response.getSerializer().setSerializationProps(sProps);
                    restResponse.addElement(root);
                    restResponse.serialize(response);
                }
                else {
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418060, new Object[] {category, name}));
                }
            }
            else {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND,
                                                 helper_.getResourceBundle().getMessage(418059,
                                                                                        new Object[] {category, name}));
            }
        }
        catch (FMEServerException e) {
            throw new FMEWebServiceException(e);
        }
        catch (IntrospectionException e) {
            throw new FMEWebServiceException(e);
        }
        catch (ServiceResponseException e) {
            throw new FMEWebServiceException(e);
        }
    }

    private void getWorkspaceAllTasks(IServiceResponse response) throws FMEWebServiceException
    {
        try 
        {
            // The count, fetched with null directives, sets how many tasks the paging loop below
            // requests.
            long numTasks = scheduleManager_.getNumTasks(null);
            Map <String,String> directives = new HashMap<String, String>();

            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            RestResponseElement root = new RestResponseElement("tasks");
            int inc;

            // Filtering by workspace happens after each page is fetched, so the page size bounds
            // what is fetched, not what is returned.
            for (int i=0; i < numTasks; i +=inc) // fetch tasks in pages of at most 50
            {
                // Size of the last page is what remains; with 120 tasks the pages are (0,50),
                // (50,50) and (100,20).
                inc = (numTasks - i < 50) ? (int)(numTasks-i) : 50;

                // Value is "offset count", such as "100 20"; the one map is reused and this entry
                // is overwritten on each page.
                directives.put("TASK_LIMIT", String.valueOf(i)+" "+String.valueOf(inc));
                List<IFMETask> tasks = scheduleManager_.getTasks(directives);
                for (IFMETask task : tasks) {
                    if (isTaskForThisWorkspace(task)) {
                        RestResponseElement taskElement = serializeTask(task);
                        root.addChild(taskElement);
                    }
                }
            }

            // The "tasks" element is added even when no task matches, so an empty list is still a
            // valid response.
            restResponse.addElement(root);
            restResponse.serialize(response);
        }
        catch (Exception e) 
        {
            throw new FMEWebServiceException(e);
        }
    }


    /**
     * Builds a "task" element with name, description, category, enabled flag and a "trigger"
     * child. Cron triggers add their expression and date-interval triggers add unit and repeat
     * interval; any other trigger kind gets no "type" property.
     */
    private RestResponseElement serializeTask(IFMETask task)
    {
        RestResponseElement taskElement = new RestResponseElement("task");

        IFMETaskConfig config = task.getTaskConfig();
        taskElement.setName(config.getName());
        taskElement.setDescription(config.getDescription());
        taskElement.setProperty("category", config.getCategory());        
        taskElement.setProperty("isEnabled", task.getIsEnabled());

        IFMETrigger trigger = task.getTrigger();        
        RestResponseElement triggerElement = new RestResponseElement("trigger");
        if (trigger instanceof IFMECronTrigger)
        {
            triggerElement.setProperty("type", "Cron");
            triggerElement.setProperty("expression", ((IFMECronTrigger) trigger).getCronExpression());
        }
        else if (trigger instanceof IFMEDateIntervalTrigger)
        {
            triggerElement.setProperty("type", "DateInterval");
            triggerElement.setProperty("intervalUnit", ((IFMEDateIntervalTrigger) trigger).getIntervalUnit());
            triggerElement.setProperty("repeatInterval", ((IFMEDateIntervalTrigger) trigger).getRepeatInterval());
        }
        // Start and end times are written for every trigger kind, after the type-specific fields.
        triggerElement.setProperty("startTime", trigger.getStartTime());
        triggerElement.setProperty("endTime", trigger.getEndTime());        
        taskElement.addChild(triggerElement);
        return taskElement;
    }
    
    /**
     * Shares the key and ownership checks of delete, then sets the enabled flag on the fetched
     * task and sends it back with updateTask.
     */
    private void enableTask(String category, String name, boolean isEnabled) throws FMEWebServiceException {
        if (isNullOrEmpty(category) || isNullOrEmpty(name)) {
            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418052));
        }
        try 
        {
            IFMETask task = scheduleManager_.getTask(category, name);
            if (task != null) {
                if (isTaskForThisWorkspace(task)) {
                    task.setIsEnabled(isEnabled);
                    // The flag set on the task object above is handed to the schedule manager
                    // here.
                    scheduleManager_.updateTask(task);
                }
                else {
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418053, new Object[] {category, name}));
                }                                                 
            }
            else {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418059, new Object[] {category, name}));                
            }
        }
        catch (FMEServerException e) 
        {
            throw new FMEWebServiceException(e);
        }
    }

    /**
     * Only null and "" count as empty; a whitespace-only value such as " " is treated as present.
     */
    private boolean isNullOrEmpty(String s) {
        if (s==null || s.equals("")) {
            return true;
        }
        return false;
    }
}
