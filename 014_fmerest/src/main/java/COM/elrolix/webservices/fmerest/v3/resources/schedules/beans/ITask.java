/*
 * Defines the shared shape of a scheduled task as marshalled under the name "task", implemented
 * both by a read view over a server task and by a settable bean used for create and modify
 * requests. The property annotations describe each field for the API documentation; only enabled
 * and skip-until-complete have setters here, so they are the only fields changeable through this
 * interface.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "task")
public interface ITask {

    @ApiModelProperty(value="Unique name of the schedule", required=true)
    String getName();
    
    @ApiModelProperty(value="Category the schedule belongs to", required=true)
    String getCategory();

    String getDescription();

    @ApiModelProperty(value="Date/time the schedule will begin")
    String getBegin();

    @ApiModelProperty(value="Date/time the schedule will end and no longer run")
    String getEnd();

    @ApiModelProperty(value="If 'recurrence' is 'interval', the unit of interval")
    IFMEDateIntervalTrigger.IntervalUnit getUnit();
    
    @ApiModelProperty(value="Type of recurrence, either an interval or a CRON expression", required=true) 
    RecurrenceType getRecurrence();
    
    @ApiModelProperty(value="If 'recurrence' is 'interval', the interval size, based on the specified 'unit'")
    Integer getInterval();

    @ApiModelProperty(value="CRON expression (applies to 'cron' recurrence type)")
    String getCron();

    @ApiModelProperty(value="Repository containing the workspace to run", required=true)
    String getRepository();

    @ApiModelProperty(value="The workspace to run", required=true)
    String getWorkspace();

    @ApiModelProperty(value="Transformation request")
    Request getRequest() throws FMEServerException;
    
    @ApiModelProperty(value="Whether the schedule is enabled or not", required=true)
    boolean isEnabled();

    void setEnabled(boolean enabled);
    
    @ApiModelProperty(value="Option to prevent the schedule from triggering until the last triggered job is complete")
    boolean isSkipUntilJobComplete();

    void setSkipUntilJobComplete(boolean skipUntilJobComplete);
    
    /**
     * Type of recurrence of a task
     */
    public enum RecurrenceType {
        /**
         * Constant names must match the string form of the server's recurrence types, since
         * existing tasks map between the two by name.
         */
        cron,
        basicCron,
        interval, 
        none
    }
    
    /**
     * Type of task
     */
    public enum TaskType {
        /**
         * Chosen from the class of the task configuration: notification for automations,
         * transformation for schedules.
         */
        notification,
        transformation
    }
}
