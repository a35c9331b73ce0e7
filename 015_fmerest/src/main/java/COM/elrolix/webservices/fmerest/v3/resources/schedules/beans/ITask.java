/*
 * Gives a common view of a scheduled task. ExistingTask implements it over a stored server task,
 * and MutableTask implements it from client-set fields. The annotations describe how each property
 * is marshaled and documented. The recurrence value decides whether unit and interval, or cron,
 * carry meaning.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Task parameter.
 * 
 */
@Marshal(name = "task")
public interface ITask {

	/**
	 * Enumeration of supported task recurrence types
	 */
	public enum RecurrenceType {
		/**
		 * For tasks that execute on the basis of a fixed interval
		 */
		interval, 
		/**
		 * For tasks that execute based on a CRON string
		 */
		cron,
		/**
		 * For tasks that only execute once
		 */
		none
	}
	
	@ApiModelProperty(value = "Unique name of the schedule", required=true)
	String getName();

	@ApiModelProperty(value = "Category the schedule belongs to", required=true)
	String getCategory();

	String getDescription();

	@ApiModelProperty(value = "Date/time the schedule will begin")
	String getBegin();

	@ApiModelProperty(value = "Date/time the schedule will end and no longer run")
	String getEnd();
	
	@ApiModelProperty(value = "If 'recurrence' is 'interval', the unit of interval")
	IFMEDateIntervalTrigger.IntervalUnit getUnit();

	/**
	 * ExistingTask returns null here when its trigger is not cron, has no positive interval and
	 * has differing begin and end.
	 */
	@ApiModelProperty(value = "Type of recurrence, either an interval or a CRON expression", required=true)
	RecurrenceType getRecurrence();

	@ApiModelProperty(value = "If 'recurrence' is 'interval', the interval size, based on the specified 'unit'")
	Integer getInterval();

	@ApiModelProperty(value = "CRON expression (applies to 'cron' recurrence type)")
	String getCron();

	@ApiModelProperty(value = "Repository containing the workspace to run", required=true)
	String getRepository();

	@ApiModelProperty(value = "The workspace to run", required=true)
	String getWorkspace();

	/**
	 * Declared to throw because ExistingTask builds the Request through the server API on first
	 * access; MutableTask just returns its stored value.
	 */
	@ApiModelProperty(value = "Transformation request", required=true)
	Request getRequest() throws FMEServerException;

	@ApiModelProperty(value = "Whether the schedule is enabled or not", required=true)
	boolean isEnabled();

	/**
	 * The only setter on the interface; ExistingTask forwards it to the wrapped server task.
	 */
	void setEnabled(boolean enabled);

}
