/*
 * Reads, counts and deletes job records through named SQL statements. listJobs and getNumJobs
 * share one filter path: JobsFilterUtil builds statement components for the configured database
 * type, and DynamicSQLStatement merges them into the base statement. listJobs then adds paging.
 * getJob checks the queued-job statement and the archived-job statement through
 * DBUtils.optionalOr. Every read maps rows through mapRow.
 */
package COM.elrolix.fmeserver.dataaccess.jobs.daos;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.common.utils.DBUtils;
import COM.elrolix.fmeserver.dataaccess.jobs.models.JobJdbc;
import COM.elrolix.fmeserver.dataaccess.jobs.models.JobsFilter;
import COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType;
import COM.elrolix.fmeserver.dataaccess.jobs.utils.JobsFilterUtil;
import COM.elrolix.fmeserver.database.DeleteJobsUtil;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.FMEServerDBParms;
import COM.elrolix.fmeserver.database.FMEServerDBUtils;
import COM.elrolix.fmeserver.database.StatementComponents;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class JobsDao extends SafeJdbcDaoSupport {

    /**
     * Only its getType result is used, to let the filter builder produce SQL for the configured
     * database type.
     */
    private final FMEServerDBParms fmeServerDBParms_;

    public JobsDao(DataSource dataSource, SqlStatements sqlStatements, FMEServerDBParms fmeServerDBParms) {
        super(dataSource, sqlStatements);
        fmeServerDBParms_ = fmeServerDBParms;
    }

    public List<JobJdbc> listJobs(JobsFilter jobFilter) {
        // short-circuit: no need to request if limit is equal to zero
        if (jobFilter.limit == 0) {
            // A zero limit returns before any SQL is built or run.
            return Collections.emptyList();
        }

        // build the statement base and the parameters
        StatementComponents statementComponents = JobsFilterUtil.buildFilteredStatement(jobFilter, fmeServerDBParms_.getType());

        // build the dynamic SQL statement
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getJobs"));
        // The filter clauses go in before paging, so their parameters are already in
        // statementComponents when offset and limit are appended after them.
        dynamicStatement.buildSQLStatement(statementComponents);

        // process limit and offset parameters
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, jobFilter.limit, jobFilter.offset);

        // Appending offset, then limitArg, after the filter parameters matches the paging
        // placeholders at the end; binding jobFilter.limit instead of the returned limitArg would
        // skip whatever processLimitAndOffsetParameters worked out.
        statementComponents.parameters.add(jobFilter.offset);
        statementComponents.parameters.add(limitArg);

        // get final statement after adding limit and offset
        String sql = dynamicStatement.getStatement();

        // query
        return getJdbcTemplate().query(sql, this::mapRow, statementComponents.parameters.toArray());
    }

    public Long getNumJobs(JobsFilter jobFilter) {
        // build the statement base and the parameters
        StatementComponents statementComponents = JobsFilterUtil.buildFilteredStatement(jobFilter, fmeServerDBParms_.getType());

        // build the dynamic SQL statement
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getNumJobs"));
        // The same filter is applied without paging, so the count covers every matching job
        // whatever limit and offset hold, and a zero limit does not short-circuit here.
        dynamicStatement.buildSQLStatement(statementComponents);

        String sql = dynamicStatement.getStatement();
        return getJdbcTemplate().queryForObject(sql, Long.class, statementComponents.parameters.toArray());
    }

    public Optional<JobJdbc> getJob(long id) {
        // Each query is wrapped in a Supplier, so DBUtils.optionalOr decides which lookups
        // actually run; the queued lookup is passed first.
        Supplier<Optional<JobJdbc>> supplier1 = () ->
                queryForObject(getSqlStatement("getQueuedJobByJobID"),
                        this::mapRow,
                        id);

        Supplier<Optional<JobJdbc>> supplier2 = () ->
                queryForObject(getSqlStatement("getArchivedJobByJobID"),
                        this::mapRow,
                        id);

        return DBUtils.optionalOr(supplier1,supplier2);
    }

    public List<JobJdbc> listAllRunningJobsByUser(String userName) {
        // Binds the user name as the only parameter and maps each row with mapRow.
        return getJdbcTemplate().query(
                getSqlStatement("getRunningJobByUser"),
                this::mapRow,
                userName);
    }

    private void deleteJobs(Long id, Timestamp dateFinished, String user) {
        // DeleteJobsUtil picks both the statement key and its parameters from the arguments; each
        // public wrapper passes exactly one non-null argument.
        StatementComponents components = DeleteJobsUtil.getKeywordAndParam(id, dateFinished, user);
        String sql = getSqlStatement(components.keyword);
        getJdbcTemplate().update(sql, components.parameters.toArray());
    }

    public void deleteJobsById(Long id) {
        deleteJobs(id, null, null);
    }

    public void deleteJobsByDate(Timestamp dateFinished) {
        deleteJobs(null, dateFinished, null);
    }

    public void deleteJobsByUser(String user) {
        deleteJobs(null, null, user);
    }

    /**
     * Columns are read by name, so select order does not matter, but every named column must
     * exist. job_status is turned into a string and passed to valueOf, which throws
     * IllegalArgumentException if that string names no constant. A client_result_port of 0, which
     * is also what getInt returns for SQL NULL, becomes -1.
     */
    private JobJdbc mapRow(ResultSet rs, int i) throws SQLException {

        String sourceType = rs.getString("source_type");
        // A null source_id is replaced by an empty string in the constructed job.
        String sourceId = rs.getString("source_id");
        // Read as a string so that a null or blank value can map to a null engine type; any other
        // value goes to FMEEngineType.valueOf, which throws on an unknown name.
        String engineType = rs.getString("engine_type");

        return new JobJdbc(
                rs.getLong( "job_id" ),
                rs.getTimestamp( "date_queued" ),
                rs.getLong("datequeuedhash"),
                rs.getTimestamp( "date_started" ),
                rs.getTimestamp( "date_finished" ),
                IFMEServerAPIConstants.FMEServerJobStatus.valueOf( FMEServerDBUtils.jobStatusIntegerToString( rs.getInt( "job_status" ) ) ),
                rs.getString( "description" ),
                rs.getInt( "num_retries" ),
                rs.getString( "keyword" ),
                rs.getString( "request" ),
                rs.getInt( "priority" ),
                rs.getLong("ttl"),
                rs.getLong("ttc"),
                rs.getBoolean("rtc"),
                rs.getString( "tag" ),
                FMEServerUtils.base64EncodedStringToMap( rs.getString( "notifmsg") ),
                rs.getString( "result" ),
                rs.getInt( "client_result_port" ) == 0 ? -1 : rs.getInt( "client_result_port" ),
                rs.getString( "client_result_host" ),
                rs.getString( "engine_instance" ),
                rs.getString( "engine_host" ),
                rs.getString( "enginemgr_host" ),
                rs.getString( "username" ),
                FMETransformationRequest.intToResultMode( rs.getInt( "result_mode" ) ),
                rs.getString( "context_id" ),
                rs.getString( "repository_name" ),
                rs.getString( "workspace_name" ),
                SourceType.getSourceType(sourceType),
                sourceId == null ? "" : sourceId,
                StringUtils.isBlank(engineType) ? null : FMEEngineType.valueOf(engineType),
                rs.getLong( "elapsedtime" ),
                rs.getLong( "cputime" ),
                rs.getLong( "peakmemusage" ),
                rs.getLong( "num_lines" ),
                rs.getLong( "num_warnings" ),
                rs.getLong( "num_errors" )
        );
    }

}
