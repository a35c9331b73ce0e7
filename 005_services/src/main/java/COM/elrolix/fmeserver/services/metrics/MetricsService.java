/*
 * Serves job metrics by forwarding requests to MetricsDao and converting the returned rows into
 * service types. getJobCountIntervals picks one of four private helpers by count type. Each helper
 * picks one DAO query by interval size, converts the filter with fromService, and maps every
 * returned row through JobCountInterval.toService. getJobMetricsAvg fetches summed run totals and
 * turns them into averages. Unknown types and missing totals end in a NOT_FOUND
 * FMEServerRuntimeException whose text comes from the logger's message table.
 */
package COM.elrolix.fmeserver.services.metrics;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.metrics.daos.MetricsDao;
import COM.elrolix.utility.MessageLogger;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Spring registers this class as a bean, and because it has a single constructor, both
 * collaborators are supplied through it.
 */
@Service
@TransactionalWithCheckedExceptions
public class MetricsService
{
    /**
     * Query source for every public method; each call goes straight to it with no caching in this
     * class.
     */
    private final MetricsDao metricsDao_;
    /**
     * Used in this class only to look up message text for the NOT_FOUND errors, never to write log
     * entries.
     */
    private final MessageLogger logger_;

    public MetricsService(final MetricsDao metricsDao, final MessageLogger logger)
    {
        metricsDao_ = metricsDao;
        logger_ = logger;
    }

    /**
     * Paging (limit, offset) and the from/until range pass unchanged to the DAO, so their meaning
     * and allowed values are settled there. For example, SUBMITTED with HOUR ends in
     * getJobSubmittedCountIntervalsByHour. A null countType matches no branch and lands in the
     * NOT_FOUND throw.
     */
    public List<JobCountInterval> getJobCountIntervals(final long limit,
                                                       final long offset,
                                                       final Date from,
                                                       final Date until,
                                                       final IntervalType intervalType,
                                                       final JobCountType countType,
                                                       final MetricsFilter filter)
    {
        // Comparing enum constants with == tolerates a null countType, whereas a switch on null
        // would throw NullPointerException before reaching any error handling.
        if (countType == JobCountType.SUBMITTED) {
            return getJobSubmittedCountIntervals(limit, offset, from, until, intervalType, filter);
        } else if (countType == JobCountType.FINISHED) {
            return getJobFinishedCountIntervals(limit, offset, from, until, intervalType, filter);
        } else if (countType == JobCountType.STARTED) {
            return getJobStartedCountIntervals(limit, offset, from, until, intervalType, filter);
        } else if (countType == JobCountType.OVERLAP) {
            return getJobOverlapCountIntervals(limit, offset, from, until, intervalType, filter);
        } else {
            // Each of the four JobCountType constants has a branch above, so today this is reached
            // only for null. A constant later added to the enum without a branch here would also
            // end here.
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResMetricsJobCountTypeDoesNotExist, new Object[0]));
        }
    }

    /**
     * Routes a SUBMITTED request to the DAO query for the requested bucket size. A null filter
     * causes a NullPointerException for any valid interval type, because fromService is called on
     * it.
     */
    private List<JobCountInterval> getJobSubmittedCountIntervals(final long limit,
                                                                 final long offset,
                                                                 final Date from,
                                                                 final Date until,
                                                                 final IntervalType intervalType,
                                                                 final MetricsFilter filter)
    {
        // Each branch builds a fresh data-access filter with fromService, so the service-side
        // filter object itself is never handed to the DAO.
        if (intervalType == IntervalType.SECOND) {
            // Rows are converted one by one and collected into a new list in the order the DAO
            // returned them. An empty result gives an empty list, not an error.
            return metricsDao_.getJobSubmittedCountIntervalsBySecond(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MINUTE) {
            return metricsDao_.getJobSubmittedCountIntervalsByMinute(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.HOUR) {
            return metricsDao_.getJobSubmittedCountIntervalsByHour(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.DAY) {
            return metricsDao_.getJobSubmittedCountIntervalsByDay(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MONTH) {
            return metricsDao_.getJobSubmittedCountIntervalsByMonth(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.YEAR) {
            return metricsDao_.getJobSubmittedCountIntervalsByYear(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else {
            // Each IntervalType constant has a branch above, so this is reached for a null
            // intervalType, and in that case no DAO query runs.
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResMetricsIntervalTypeDoesNotExist, new Object[0]));
        }
    }

    /**
     * Same dispatch as the submitted helper, but against the finished-job queries. The six
     * branches and the fallback must stay in step with IntervalType.
     */
    private List<JobCountInterval> getJobFinishedCountIntervals(final long limit,
                                                                final long offset,
                                                                final Date from,
                                                                final Date until,
                                                                final IntervalType intervalType,
                                                                final MetricsFilter filter)
    {
        if (intervalType == IntervalType.SECOND) {
            return metricsDao_.getJobFinishedCountIntervalsBySecond(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MINUTE) {
            return metricsDao_.getJobFinishedCountIntervalsByMinute(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.HOUR) {
            return metricsDao_.getJobFinishedCountIntervalsByHour(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.DAY) {
            return metricsDao_.getJobFinishedCountIntervalsByDay(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MONTH) {
            return metricsDao_.getJobFinishedCountIntervalsByMonth(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.YEAR) {
            return metricsDao_.getJobFinishedCountIntervalsByYear(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else {
            // Uses the interval-type message, because the count type was already matched by the
            // caller.
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResMetricsIntervalTypeDoesNotExist, new Object[0]));
        }
    }

    /**
     * Same dispatch against the started-job queries. Paging and range arguments are forwarded
     * untouched, as in the other helpers.
     */
    private List<JobCountInterval> getJobStartedCountIntervals(final long limit,
                                                               final long offset,
                                                               final Date from,
                                                               final Date until,
                                                               final IntervalType intervalType,
                                                               final MetricsFilter filter)
    {
        if (intervalType == IntervalType.SECOND) {
            return metricsDao_.getJobStartedCountIntervalsBySecond(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MINUTE) {
            return metricsDao_.getJobStartedCountIntervalsByMinute(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.HOUR) {
            return metricsDao_.getJobStartedCountIntervalsByHour(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.DAY) {
            return metricsDao_.getJobStartedCountIntervalsByDay(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MONTH) {
            return metricsDao_.getJobStartedCountIntervalsByMonth(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.YEAR) {
            return metricsDao_.getJobStartedCountIntervalsByYear(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else {
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResMetricsIntervalTypeDoesNotExist, new Object[0]));
        }
    }

    /**
     * OVERLAP counts come from their own DAO query family, and how overlap is counted is decided
     * there. This method only selects the bucket size and converts rows.
     */
    private List<JobCountInterval> getJobOverlapCountIntervals(final long limit,
                                                               final long offset,
                                                               final Date from,
                                                               final Date until,
                                                               final IntervalType intervalType,
                                                               final MetricsFilter filter)
    {
        if (intervalType == IntervalType.SECOND) {
            return metricsDao_.getJobOverlapCountIntervalsBySecond(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MINUTE) {
            return metricsDao_.getJobOverlapCountIntervalsByMinute(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.HOUR) {
            return metricsDao_.getJobOverlapCountIntervalsByHour(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.DAY) {
            return metricsDao_.getJobOverlapCountIntervalsByDay(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.MONTH) {
            return metricsDao_.getJobOverlapCountIntervalsByMonth(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else if (intervalType == IntervalType.YEAR) {
            return metricsDao_.getJobOverlapCountIntervalsByYear(limit, offset, from, until, filter.fromService())
                    .stream().map(JobCountInterval::toService).collect(Collectors.toList());
        } else {
            // As in the other helpers, only a null intervalType reaches this, and no query is
            // issued.
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResMetricsIntervalTypeDoesNotExist, new Object[0]));
        }
    }

    /**
     * Returns averages over the runs in the range. An empty Optional from the DAO becomes a
     * NOT_FOUND error instead of a zero-filled result. A present row with zero runs still succeeds
     * and gives all-zero averages through JobMetricsAvg.toService.
     */
    public JobMetricsAvg getJobMetricsAvg(Date from, Date until)
    {
        // The message lookup sits inside the supplier lambda, so it runs only when no totals are
        // found.
        return metricsDao_.getJobMetricsTotal(from, until).map(JobMetricsAvg::toService)
                .orElseThrow(() -> new FMEServerRuntimeException(
                        FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger_.getMessage(MessageConstants.kResMetricsDoesNotExist, new Object[0])));
    }
}
