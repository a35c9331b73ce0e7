/*
 * Holds the fields of a task supplied by a client for creation or modification, and checks them
 * before use. Dates are parsed from strings on set and formatted back on get, with beginDate and
 * endDate exposing the parsed values. validate appends every problem it finds to the caller's list
 * in one pass rather than stopping at the first, covering recurrence-specific fields, the required
 * names and location, and any nested request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.CRONUtil;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import java.util.Date;
import java.util.List;

/**
 * The Underlying representation of create and modify for scheduled tasks
 */
@Marshal
public class MutableTask implements ITask, IBeanValidator {

    private String name;
    private String category;
    private String description;
    /**
     * Stored as the parsed value; getBegin formats it back and beginDate returns it unchanged.
     */
    private Date begin;
    private Date end;
    private String repository;
    private String workspace;
    private RecurrenceType recurrence;
    private boolean enabled;
    private IFMEDateIntervalTrigger.IntervalUnit unit;
    private Integer interval;
    private String cron;
    private Request request;
    /**
     * Backs the skip-until-job-complete property despite its different name.
     */
    private boolean skipIfJobRunning;

    public MutableTask() {
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    public void setName(final String sName) {
        this.name = sName;
    }
    
    @Override
    public String getCategory() {
        return category;
    }
    
    public void setCategory(final String sCategory) {
        this.category = sCategory;
    }
    
    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public String getBegin() {
        return FMEServerUtils.formatDateOutput(begin);
    }
    
    /**
     * Gives the parsed date for callers that need a Date rather than the formatted string.
     */
    public Date beginDate() {
        return begin;
    }

    public void setBegin(final String begin) {
        this.begin = FMEServerUtils.parseDateInput(begin);
    }
    
    @Override
    public String getEnd() {
        return FMEServerUtils.formatDateOutput(end);
    }
    
    public Date endDate() {
        return end;
    }

    public void setEnd(final String end) {
        this.end = FMEServerUtils.parseDateInput(end);
    }
    
    @Override
    public RecurrenceType getRecurrence() {
        return recurrence;
    }
    
    public void setRecurrence(final RecurrenceType recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public Integer getInterval() {
        return interval;
    }

    public void setInterval(final Integer interval) {
        this.interval = interval;
    }
    
    @Override
    public IFMEDateIntervalTrigger.IntervalUnit getUnit() {
        return unit;
    }

    public void setUnit(final IFMEDateIntervalTrigger.IntervalUnit unit) {
        this.unit = unit;
    }
    
    @Override
    public String getCron() {
        return cron;
    }

    public void setCron(final String cron) {
        this.cron = cron;
    }
    
    @Override
    public String getRepository() {
        return repository;
    }
    
    public void setRepository(final String sRepository) {
        this.repository = sRepository;
    }

    @Override
    public String getWorkspace() {
        return workspace;
    }
    
    public void setWorkspace(final String sWorkspace) {
        this.workspace = sWorkspace;
    }
    
    @Override
    public Request getRequest() {
        return request;
    }
    
    public void setRequest(final Request request) {
        this.request = request;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isSkipUntilJobComplete() {
        return skipIfJobRunning;
    }

    @Override
    public void setSkipUntilJobComplete(final boolean skipUntilJobComplete) {
        this.skipIfJobRunning = skipUntilJobComplete;
    }

    @Override
    public void validate(final List<Problem> problems) {
        // Without a recurrence none of its dependent fields are checked, so only the required
        // error is reported for that part.
        if (recurrence == null) 
        {
            problems.add(Problem.of("recurrence", Reason.required));
        } 
        else 
        {
            switch (recurrence)
            {
                case cron:
                    // A blank expression such as "  " is reported as required, not as a pattern
                    // error; only a non-blank one is passed to the CRON check, and the bad value
                    // is included in that problem.
                    if (cron == null || cron.trim().isEmpty()) 
                    {
                        problems.add(Problem.of("cron", Reason.required));
                    }
                    else if (!CRONUtil.isValidCRON(cron))
                    {
                        problems.add(Problem.of("cron", Reason.pattern, cron));
                    }
                    break;
                case interval:
                    // Interval and unit are checked independently: a null interval and a null unit
                    // give two problems, and an interval of 0 or -5 gives a range problem carrying
                    // that value.
                    if (interval == null) 
                    {
                        problems.add(Problem.of("interval", Reason.required));
                    }
                    else if (interval <= 0)
                    {
                        problems.add(Problem.of("interval", Reason.range, interval));
                    }

                    if (unit == null) 
                    {
                        problems.add(Problem.of("unit", Reason.required));
                    }
                    break;
                // basicCron and none need no extra fields here, and cron or interval values sent
                // with them are not checked.
                default:
                    break;
            }
        }

        // Each required text field fails when null or only whitespace; begin, end and description
        // are not checked.
        if (name == null || name.trim().isEmpty()) 
        {
            problems.add(Problem.of("name", Reason.required));
        }
        
        if (category == null || category.trim().isEmpty()) 
        {
            problems.add(Problem.of("category", Reason.required));
        }
        
        if (workspace == null || workspace.trim().isEmpty()) 
        {
            problems.add(Problem.of("workspace", Reason.required));
        }
        
        if (repository == null || repository.trim().isEmpty()) 
        {
            problems.add(Problem.of("repository", Reason.required));
        }

        // A nested request validates itself into the same list, so its problems appear after this
        // bean's own.
        if (request != null)
        {
            request.validate(problems);
        }
    }

}
