/*
 * Holds task fields set one by one from client input, as a plain bean with getters and setters.
 * Begin and end are parsed into Date when set and formatted back to strings when read. validate
 * then checks the fields: required fields overall, plus those required by the chosen recurrence.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.business.CRONUtil;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import java.util.Date;
import java.util.List;

/**
 * Mutable task object.
 * 
 */
@Marshal
public class MutableTask implements ITask, IBeanValidator {

	private IFMEDateIntervalTrigger.IntervalUnit unit;
	private RecurrenceType recurrence;
	/**
	 * Kept as parsed Date values; beginDate and endDate expose them raw, while getBegin and getEnd
	 * format them.
	 */
	private Date begin;
	private Date end;
	private String repository;
	private String workspace;
	private String name;
	private String category;
	private String cron;
	private String description;
	private boolean enabled;
	private Integer	interval;
	private Request request;

	@Override
	public String getName() {
		return name;
	}
	public void setName(String sName) {
		this.name = sName;
	}
	@Override
	public String getCategory() {
		return category;
	}
	public void setCategory(String sCategory) {
		this.category = sCategory;
	}
	@Override
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String getBegin() {
		return DateFormatter.formatDateOutput(begin);
	}
	public Date beginDate() {
		return this.begin;
	}
	public void setBegin(String begin) {
		// The stored value is whatever DateFormatter.parseDateInput returns for the given text.
		this.begin = DateFormatter.parseDateInput(begin);
	}
	@Override
	public String getEnd() {
		return DateFormatter.formatDateOutput(end);
	}
	public Date endDate() {
		return this.end;
	}
	public void setEnd(String end) {
		this.end = DateFormatter.parseDateInput(end);
	}
	@Override
	public RecurrenceType getRecurrence() {
		return recurrence;
	}
	public void setRecurrence(RecurrenceType recurrence) {
		this.recurrence = recurrence;
	}
	@Override
	public Integer getInterval() {
		return interval;
	}
	public void setInterval(Integer interval) {
		this.interval = interval;
	}
	@Override
	public IFMEDateIntervalTrigger.IntervalUnit getUnit() {
		return unit;
	}
	public void setUnit(IFMEDateIntervalTrigger.IntervalUnit unit) {
		this.unit = unit;
	}
	@Override
	public String getCron() {
		return cron;
	}
	public void setCron(String cron) {
		this.cron = cron;
	}
	@Override
	public String getRepository() {
		return repository;
	}
	public void setRepository(String sRepository) {
		this.repository = sRepository;
	}
	@Override
	public String getWorkspace() {
		return workspace;
	}
	public void setWorkspace(String sWorkspace) {
		this.workspace = sWorkspace;
	}
	@Override
	public Request getRequest() {
		return request;
	}
	public void setRequest(Request request) {
		this.request = request;
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled whether the task is enabled or not
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	@Override
	public void validate(List<Problem> problems) {
		if (recurrence == null)
			problems.add(Problem.of("recurrence", Reason.required));
		else switch (recurrence) {
		// A one-off task needs no cron, interval or unit, and begin and end are not checked here.
		case none:
			break;
		case cron:
			// A null, empty or whitespace-only cron counts as missing. Only non-blank strings
			// reach CRONUtil, and a rejected string is reported with the bad value under
			// Reason.pattern.
			if (cron == null || cron.trim().isEmpty())
				problems.add(Problem.of("cron", Reason.required));
			else if (!CRONUtil.isValidCRON(cron))
				problems.add(Problem.of("cron", Reason.pattern, cron));
			break;
		case interval:
			if (interval == null) {
				problems.add(Problem.of("interval", Reason.required));
			} else {
				// Zero or negative values fail; for example, interval 0 adds a range problem
				// carrying 0. Unit is checked separately, so a null interval and a null unit give
				// two problems.
				if (interval.intValue() <= 0)
					problems.add(Problem.of("interval", Reason.range, interval));
			}
			if (unit == null)
				problems.add(Problem.of("unit", Reason.required));
			break;
		}
		// These fields are checked for every recurrence, including a null one.
		if (name == null || name.trim().isEmpty())
			problems.add(Problem.of("name", Reason.required));
		if (category == null || category.trim().isEmpty())
			problems.add(Problem.of("category", Reason.required));
		if (workspace == null || workspace.trim().isEmpty())
			problems.add(Problem.of("workspace", Reason.required));
		if (repository == null || repository.trim().isEmpty())
			problems.add(Problem.of("repository", Reason.required));
		// The nested request adds its own problems to the same list.
		if (request == null)
			problems.add(Problem.of("request", Reason.required));
		else
			request.validate(problems);
	}
	
}
