/*
 * Defines the task bean marshaled as "task" for the schedules API, implemented both by a live view
 * of a scheduled task and by an editable bean. The recurrence type decides which other fields
 * matter: unit and interval for interval recurrence, cron for cron recurrence. Repository,
 * workspace and request are marked hidden at the low detail level.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

@Marshal(name="task")
public interface ITask {
	@ApiModelProperty(value="Unique name of the task", required=true) 
	public String getName ();
	
	@ApiModelProperty(value="Category the task belongs to", required=true)
	public String getCategory ();
	
	public String getDescription ();
	
	@ApiModelProperty(value="Date/time the scheduled task will begin")
	public Date getBegin();

	@ApiModelProperty(value="Date/time the scheduled task will end and no longer run")
  public Date getEnd();
	
	@ApiModelProperty(value="Applies to 'interval' type: the type of interval to use")
  public IFMEDateIntervalTrigger.IntervalUnit getUnit();
	
	@ApiModelProperty(value="Type of recurrence, either an interval or a CRON expression", required=true)
  public RecurrenceType getRecurrence();
	
	@ApiModelProperty(value="Applies to 'interval' recurrence type: the interval size depending on the interval unit selected")
  public Integer getInterval();

  @ApiModelProperty(value="CRON expression (applies to 'cron' recurrence type)")
  public String getCron();

	@Hide(detail=DetailLevel.low) @ApiModelProperty(value="Repository containing the workspace to run", required=true)
	public String getRepository ();

	@Hide(detail=DetailLevel.low) @ApiModelProperty(value="The workspace to run", required=true)
  public String getWorkspace ();
	
  /**
   * Declared to throw FMEServerException because an implementation may build the request lazily
   * from the server.
   */
  @Hide(detail=DetailLevel.low) @ApiModelProperty(value="Transformation request", required=true)
	public Request getRequest () throws FMEServerException;
	
  @ApiModelProperty(value="Whether the task is currently enabled and active or not", required=true) 
  public boolean isEnabled();

  void setEnabled(boolean bEnabled);
  
	/**
	 * Constant names are lower case and used as they stand; none is what a live task reports when
	 * its trigger's start equals its end.
	 */
	public static enum RecurrenceType {
	  interval,
	  cron,
	  none
	}
}
