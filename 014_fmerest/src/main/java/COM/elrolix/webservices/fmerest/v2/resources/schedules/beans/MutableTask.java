/*
 * Holds every task property in plain fields so a task can be filled in through setters, or copied
 * from a scheduler task, and then checked with validate. Validation never stops at the first
 * failure: it appends one Problem per bad field to the caller's list and hands the nested Request
 * the same list. The recurrence type set here decides which of cron, interval and unit are
 * required.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.business.CRONUtil;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import java.util.Date;
import java.util.List;

@Marshal
public class MutableTask implements ITask, IBeanValidator {
  public MutableTask () {}

	@SuppressWarnings("unused")
	private MutableTask(IFMETask task, ExistingTask.IInitializer initializer) throws FMEServerException {
		// Builds a short-lived ExistingTask over the scheduler task and snapshots each of its
		// getters, so this bean keeps the values read at construction; an FMEServerException from
		// getRequest aborts construction.
		ExistingTask temp = new ExistingTask(task, initializer);
		this.name = temp.getName();
		this.category = temp.getCategory();
		this.description = temp.getDescription();
		this.begin = temp.getBegin();
		this.end = temp.getEnd();
		this.repository = temp.getRepository();
		this.workspace = temp.getWorkspace();
		this.request = temp.getRequest();
		this.recurrence = temp.getRecurrence();
		this.cron = temp.getCron();
    this.interval = temp.getInterval();
    this.unit = temp.getUnit();
    this.enabled = temp.isEnabled();
    
		}
	/**
	 * Unique name of the task
	 */
	private String name;
	/**
	 * Category the task belongs to 
	 */
	private String category;
	/**
	 * CRON expression (applies to 'cron' recurrence type)
	 */
	private String cron;
	/**
	 * Description of the task
	 */
  private String description;
	/**
	 * Date/time the scheduled task will begin
	 */
	private Date begin;
	/**
	 * Date/time the scheduled task will end and no longer run
	 */
	private Date end;
	/**
	 * Repository containing the workspace to run
	 */
	private String repository;
	/**
	 * The workspace to run
	 */
	private String workspace;
	/**
	 * Transformation request
	 */
	private Request request;
	/**
	 * Type of recurrence, either an interval or a CRON expression 
	 */
	private RecurrenceType recurrence;
	/**
	 * Applies to 'interval' type: the type of interval to use
	 */
	private IFMEDateIntervalTrigger.IntervalUnit unit;
	/**
	 * Applies to 'interval' recurrence type: the interval size
	 * depending on the interval unit selected
	 */
	private Integer interval;
  /**
   * Starts false for a bean made with the no-argument constructor, since a primitive has no unset
   * state.
   */
  private boolean enabled;

	@Override
	public String getName () { return name; }
	public void setName (String sName) { name = sName; }
	
	@Override
	public String getCategory() { return category; }
	public void setCategory (String sCategory) { category = sCategory; }
	
	@Override
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
	
	@Override
	public Date getBegin() { return begin; }
	public void setBegin(Date begin) { this.begin = begin; }

	@Override
  public Date getEnd() { return end; }
  public void setEnd(Date end) { this.end = end; }
  
	
	@Override
	public RecurrenceType getRecurrence() { return recurrence; }

	public void setRecurrence (RecurrenceType type) {
		this.recurrence = type;
	}
	
	@Override
  public Integer getInterval() { return interval; }
	public void setInterval(Integer interval) {
    this.interval = interval;
  }

  @Override
  public IFMEDateIntervalTrigger.IntervalUnit getUnit() { return unit; }
	public void setUnit (IFMEDateIntervalTrigger.IntervalUnit unit) {
    this.unit = unit;
  }

	@Override
  public String getCron() { return cron; }
	public void setCron (String cron) {
    this.cron = cron;
  }
	
	@Override
	public String getRepository() { return repository; }
	public void setRepository(String sRepository) { repository = sRepository; }
	
	
	@Override
	public String getWorkspace() { return workspace; }
	public void setWorkspace(String sWorkspace) { workspace = sWorkspace; }
	
	@Override
	public Request getRequest() { return request; }
	public void setRequest(Request request) { this.request = request; }
	
	@Override
  public boolean isEnabled() { return this.enabled; }
	
  @Override
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  
	@Override
	public void validate (List<Problem> problems) {
		// A missing recurrence is reported and the recurrence-specific checks are skipped, but the
		// common fields below are still checked.
		if (this.recurrence == null) {
			problems.add(Problem.of("recurrence", Reason.required));
		} else {
			switch (this.recurrence) {
			case cron: {
        // Blank and malformed expressions are distinct problems: an empty or whitespace-only cron
        // is reported as required, otherwise CRONUtil decides and the bad expression is reported
        // with the pattern reason.
        if (cron == null || cron.trim().isEmpty()) {
          problems.add(Problem.of("cron", Reason.required));
        } else {
          if (!CRONUtil.isValidCRON(cron) ) {
            problems.add(Problem.of("cron", Reason.pattern, cron));
          }
        }
      } break;
			case interval:
        // Interval and unit are checked independently: interval 0 with no unit yields both a range
        // problem carrying 0 and a unit required problem.
        if (this.interval == null) {
          problems.add(Problem.of("interval", Reason.required));
        }
        else if (this.interval.intValue() <= 0)
          problems.add(Problem.of("interval", Reason.range, this.interval));
  
        if (this.unit == null) {
          problems.add(Problem.of("unit", Reason.required));
        }
			}
		}
		// Whitespace-only strings count as missing for name, category, workspace and repository;
		// recurrence none adds no checks of its own.
		if (this.name == null || this.name.trim().isEmpty()) {
			problems.add(Problem.of("name", Reason.required));
		}
		if (this.category == null || this.category.trim().isEmpty()) {
			problems.add(Problem.of("category", Reason.required));
		}
		if (this.workspace == null || this.workspace.trim().isEmpty()) {
			problems.add(Problem.of("workspace", Reason.required));
		}
		if (this.repository == null || this.repository.trim().isEmpty()) {
			problems.add(Problem.of("repository", Reason.required));
		}
		if (this.request == null) {
			problems.add(Problem.of("request", Reason.required));
		} else {
			// The request reports its own problems into the same list, so one pass collects errors
			// for the task and its request together.
			this.request.validate(problems);
		}
	}
	
}
