/*
 * Reads job metrics through named SQL statements that the inherited getSqlStatement looks up. The
 * public interval methods differ only in the statement name they pass. They cover submitted,
 * finished, started and overlap counts, each at second, minute, hour, day, month or year
 * granularity, and all of them funnel into getJobCountIntervals. That helper rewrites the
 * statement for an optional queue filter and for paging, binds its parameters by position and maps
 * each row to a timestamp and a count. getJobMetricsTotal runs one fixed statement over a time
 * range and maps its single row of four totals.
 */
package COM.elrolix.fmeserver.dataaccess.metrics.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.metrics.models.JobCountIntervalJdbc;
import COM.elrolix.fmeserver.dataaccess.metrics.models.JobMetricsTotalJdbc;
import COM.elrolix.fmeserver.dataaccess.metrics.models.MetricsFilter;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the data source and the statement catalogue come through the constructor
 * and are handed to the shared base class.
 */
@Repository
public class MetricsDao extends SafeJdbcDaoSupport {

    public MetricsDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    /**
     * Each public interval method is a one-line wrapper, so its behaviour rests wholly on the SQL
     * registered under the name it passes.
     */
    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsBySecond(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsBySecond");
    }

    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsByMinute(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsByMinute");
    }

    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsByHour(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsByHour");
    }

    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsByDay(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsByDay");
    }

    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsByMonth(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsByMonth");
    }

    public List<JobCountIntervalJdbc> getJobSubmittedCountIntervalsByYear(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobSubmittedCountIntervalsByYear");
    }

    /**
     * Finished counts use the same paging, filter and parameter order as the submitted group, so
     * their statements need the same placeholder layout.
     */
    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsBySecond(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsBySecond");
    }

    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsByMinute(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsByMinute");
    }

    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsByHour(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsByHour");
    }

    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsByDay(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsByDay");
    }

    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsByMonth(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsByMonth");
    }

    public List<JobCountIntervalJdbc> getJobFinishedCountIntervalsByYear(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobFinishedCountIntervalsByYear");
    }

    /**
     * The started group follows the same pattern, with one statement name for each granularity.
     */
    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsBySecond(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsBySecond");
    }

    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsByMinute(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsByMinute");
    }

    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsByHour(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsByHour");
    }

    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsByDay(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsByDay");
    }

    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsByMonth(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsByMonth");
    }

    public List<JobCountIntervalJdbc> getJobStartedCountIntervalsByYear(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobStartedCountIntervalsByYear");
    }

    /**
     * The overlap group is also mapped by mapJobCountIntervalRow, so its SQL must return a
     * timestamp first and a count second.
     */
    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsBySecond(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsBySecond");
    }

    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsByMinute(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsByMinute");
    }

    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsByHour(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsByHour");
    }

    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsByDay(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsByDay");
    }

    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsByMonth(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsByMonth");
    }

    public List<JobCountIntervalJdbc> getJobOverlapCountIntervalsByYear(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter) {
        return getJobCountIntervals(limit, offset, startTime, endTime, filter, "getJobOverlapCountIntervalsByYear");
    }

    /**
     * Builds the positional parameter list in step with the rewritten SQL. For queue "q1" the list
     * is [startTime, endTime, "q1", offset, limit]. With a blank queue it is [startTime, endTime,
     * offset, limit]. The named statement must therefore put its placeholders in that order.
     */
    private List<JobCountIntervalJdbc> getJobCountIntervals(long limit, long offset, Date startTime, Date endTime, MetricsFilter filter, String statementName) {
        // Start and end go first because the range placeholders come before the optional predicate
        // and the paging clause.
        List<Object> parameters = new ArrayList<>();
        parameters.add(startTime);
        parameters.add(endTime);

        // The statement is looked up by name on every call, so a missing or misspelled name fails
        // here, before any query runs.
        String statement = getSqlStatement(statementName);
        DynamicSQLStatement dynamicSQLStatement = new DynamicSQLStatement(statement);

        // isNotBlank treats null, empty and whitespace-only queues alike as no filter. filter must
        // not be null, or reading filter.queue throws NullPointerException.
        if (StringUtils.isNotBlank(filter.queue)) {
            // The predicate adds exactly one placeholder, and the queue value appended on the next
            // line binds to it.
            dynamicSQLStatement.replaceWherePredicateClause("AND tag = ? ");
            parameters.add(filter.queue);
        } else {
            // Without a queue the predicate is dropped, so no tag value is bound and the list
            // keeps only range and paging values.
            dynamicSQLStatement.removeWherePredicateClause();
        }

        // The helper may adjust the statement's paging clause and returns the limit to bind, which
        // replaces the caller's value before it goes into the parameters.
        limit = processLimitAndOffsetParameters(dynamicSQLStatement, limit, offset);
        // The statement text is read only after both rewrites, so the SQL that runs carries the
        // filter and paging changes.
        statement = dynamicSQLStatement.getStatement();

        // Offset is added before limit, so the statement's paging placeholders must be in that
        // order too.
        parameters.add(offset);
        parameters.add(limit);

        // JdbcTemplate binds the list in order and calls the row mapper once per row, so an empty
        // result gives an empty list, not null.
        return getJdbcTemplate().query(statement, this::mapJobCountIntervalRow, parameters.toArray());
    }

    /**
     * Takes no queue filter or paging; only the two range bounds are bound, in start then end
     * order.
     */
    public Optional<JobMetricsTotalJdbc> getJobMetricsTotal(Date startTime, Date endTime) {
        String statement = getSqlStatement("getJobMetricsTotal");
        // Goes through the inherited queryForObject, which returns the mapped row wrapped in an
        // Optional rather than a bare object.
        return queryForObject(statement, this::mapJobMetricsTotalRow, new Object[]{startTime, endTime});
    }

    /**
     * Reads columns by position, not by name. A SQL NULL count becomes 0 under JDBC getLong, and a
     * NULL time becomes a null timestamp.
     */
    private JobCountIntervalJdbc mapJobCountIntervalRow(ResultSet rs, int rowNum) throws SQLException {
        return new JobCountIntervalJdbc(
                rs.getTimestamp(1),
                rs.getLong(2)
        );
    }

    /**
     * Maps four numeric columns by position into the constructor in the same order. A NULL column
     * reads as 0, so reordering the SELECT list silently swaps the totals.
     */
    private JobMetricsTotalJdbc mapJobMetricsTotalRow(ResultSet rs, int rowNum) throws SQLException {
        return new JobMetricsTotalJdbc(
                rs.getLong(1),
                rs.getLong(2),
                rs.getLong(3),
                rs.getLong(4)
        );
    }
}
