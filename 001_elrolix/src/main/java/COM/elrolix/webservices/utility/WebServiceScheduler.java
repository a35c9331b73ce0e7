/*
 * Turns a request's scheduling parameters into what the schedule manager needs: a job, a task that
 * runs it, and a trigger saying when. Jobs are made in the core session, while tasks and triggers
 * come from the scheduler session's manager. createTaskConfig needs the job that
 * createTransformationRequest returns. Parameters come from the map given at construction and are
 * trimmed. They are checked before anything is created on the manager, so a bad value is refused
 * with BAD_REQUEST (400) and nothing is created.
 */
package COM.elrolix.webservices.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

/**
 * Schedules a job through the schedule manager from the parameters of a request:
 * <ul>
 * <li>category and name (required) and description: the task;</li>
 * <li>startTime and endTime, as "yyyy-MM-dd HH:mm:ss": when the schedule begins (now if not
 * given) and ends (never if not given);</li>
 * <li>expression: a cron expression to run the job by; else repeatInterval, a whole number of
 * intervalUnit (MINUTE if not given) between runs; without either the job runs once, at
 * startTime.</li>
 * </ul>
 * A missing or malformed parameter is a bad request, told with message 410041 (missing: the
 * parameter's name) or 410042 (malformed: its name and value) of the common services bundle.
 */
public class WebServiceScheduler {
	/**
	 * Parsed as local time in the JVM's default time zone, since no zone is set on the format.
	 */
	private static final String kDateFormat = "yyyy-MM-dd HH:mm:ss";
	/** the engine subsection scheduled jobs run in, unless the request names one */
	private static final String kSchedulerSubsection = "SERVER_SCHEDULER";
	private static final int kResMissingParam = 410041;
	private static final int kResInvalidParam = 410042;

	private final IFMEServerSession coreSession_;
	private final IFMEServerSession schedulerSession_;
	private final Map<String, String> params_;
	private final IFMEResourceBundle resBundle_;

	/**
	 * @param coreSession the session jobs are made in
	 * @param schedulerSession the session of the schedule manager
	 * @param params the request's parameters
	 * @param resBundle the common services bundle ("clients.common.servicecommon")
	 */
	public WebServiceScheduler(IFMEServerSession coreSession, IFMEServerSession schedulerSession,
			Map<String, String> params, IFMEResourceBundle resBundle) {
		coreSession_ = coreSession;
		schedulerSession_ = schedulerSession;
		params_ = params;
		resBundle_ = resBundle;
	}

	public IFMEScheduleManager getScheduleManager() {
		return schedulerSession_.getScheduleManager();
	}

	/**
	 * A job of the workspace in the repository, to run in the subsection (the scheduler's
	 * subsection if null).
	 */
	public IFMETransformationRequest createTransformationRequest(String repository, String workspace, String subsection) {
		// An empty subsection counts as none; for example, "" runs the job in SERVER_SCHEDULER.
		return coreSession_.createTransformationRequest(subsection == null || subsection.isEmpty()
				? kSchedulerSubsection : subsection, repository, workspace);
	}

	/**
	 * The task that runs the job: category, name and description from the parameters.
	 */
	public IFMETaskConfig createTaskConfig(IFMETransformationRequest request) throws FMEWebServiceException {
		// Category is checked first, so a request missing both category and name reports category.
		String sCategory = required("category");
		String sName = required("name");
		String sDescription = params_.get("description");
		return getScheduleManager().createTransformationTaskConfig(sCategory, sName,
				sDescription == null ? "" : sDescription, request);
	}

	/**
	 * When the task runs: by cron expression, by repeat interval, or once.
	 */
	public IFMETrigger createTrigger() throws FMEWebServiceException {
		// Both dates are parsed before the kind of trigger is chosen, so a malformed endTime is
		// refused even when a cron expression is given.
		Date start = date("startTime");
		if (start == null) {
			start = new Date();
		}
		Date end = date("endTime");
		IFMEScheduleManager manager = getScheduleManager();
		String sCron = params_.get("expression");
		if (sCron != null && !sCron.trim().isEmpty()) {
			// A cron expression wins when both it and repeatInterval are given; the interval is
			// then not validated at all.
			return manager.createCronTrigger(start, end, sCron.trim());
		}
		String sInterval = params_.get("repeatInterval");
		if (sInterval != null && !sInterval.trim().isEmpty()) {
			int nInterval;
			try {
				nInterval = Integer.parseInt(sInterval.trim());
			} catch (NumberFormatException e) {
				throw invalid("repeatInterval", sInterval);
			}
			// Zero and negative counts are refused like non-numbers; for example, "0" and "abc"
			// both give message 410042.
			if (nInterval <= 0) {
				throw invalid("repeatInterval", sInterval);
			}
			String sUnit = params_.get("intervalUnit");
			IFMEDateIntervalTrigger.IntervalUnit unit;
			try {
				// Upper-casing lets "minute" match MINUTE. An unknown unit makes valueOf throw
				// IllegalArgumentException, which is reported as malformed.
				unit = sUnit == null || sUnit.trim().isEmpty() ? IFMEDateIntervalTrigger.IntervalUnit.MINUTE
						: IFMEDateIntervalTrigger.IntervalUnit.valueOf(sUnit.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				throw invalid("intervalUnit", sUnit);
			}
			return manager.createDateIntervalTrigger(start, end, unit, nInterval);
		}
		return manager.createDateIntervalTrigger(start);
	}

	private String required(String sParam) throws FMEWebServiceException {
		String sValue = params_.get(sParam);
		if (sValue == null || sValue.trim().isEmpty()) {
			throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
					resBundle_.getMessage(kResMissingParam, sParam));
		}
		// Returned trimmed, so " Daily " becomes the name "Daily".
		return sValue.trim();
	}

	private Date date(String sParam) throws FMEWebServiceException {
		String sValue = params_.get(sParam);
		if (sValue == null || sValue.trim().isEmpty()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(kDateFormat);
		// Non-lenient parsing refuses out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			return format.parse(sValue.trim());
		} catch (ParseException e) {
			throw invalid(sParam, sValue);
		}
	}

	/**
	 * Returned rather than thrown, so callers write throw invalid(...); the message quotes the
	 * raw, untrimmed value.
	 */
	private FMEWebServiceException invalid(String sParam, String sValue) {
		return new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
				resBundle_.getMessage(kResInvalidParam, sParam, sValue));
	}
}
