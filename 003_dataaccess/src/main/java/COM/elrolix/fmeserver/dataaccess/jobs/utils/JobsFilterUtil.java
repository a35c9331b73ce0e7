/*
 * Turns a JobsFilter into the pieces of a job query: a keyword describing the query's shape, a
 * WHERE clause with ? placeholders, the values for those placeholders in order, the table to read
 * and an ORDER BY clause. Each applied filter adds its condition and its value in the same step,
 * which keeps the parameters aligned with the placeholders.
 */
package COM.elrolix.fmeserver.dataaccess.jobs.utils;

import COM.elrolix.fmeserver.dataaccess.jobs.models.JobsFilter;
import COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType;
import COM.elrolix.fmeserver.database.FMEServerDBUtils;
import COM.elrolix.fmeserver.database.StatementComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class JobsFilterUtil {

    private static final String kJobsTable = "fme_jobs j";
    private static final String kJobHistoryTable = "fme_job_history j";

    public static StatementComponents buildFilteredStatement(JobsFilter jobFilter, String dbType) {
        StringBuilder keyword = new StringBuilder();
        List<Object> parameters = new ArrayList<>();
        List<String> whereClauseConditions = new ArrayList<>();

        // The keyword starts with the joined statuses and then gains a fixed word for each applied
        // filter. It therefore depends on which filters are set, not on their values: with user
        // and workspace set it ends in UserWorkspace whatever the names are.
        keyword.append(StringUtils.join(jobFilter.status, ""));
        // Statuses are converted to database integers and written into the SQL text rather than
        // bound, so they add nothing to parameters. Statuses mapping to 1 and 3 give (job_status =
        // 1 OR job_status = 3).
        List<Integer> dbStatus = jobFilter.status.stream().map(s -> FMEServerDBUtils.jobStatusStringToInteger(s.toString())).collect(Collectors.toList());
        whereClauseConditions.add("(job_status = " + StringUtils.join(dbStatus, " OR job_status = ") + ")");

        if (StringUtils.isNotBlank(jobFilter.user)) {
            keyword.append("User");
            parameters.add(jobFilter.user);
            whereClauseConditions.add("username = ?");
        }

        if (StringUtils.isNotBlank(jobFilter.engine)) {
            keyword.append("Engine");
            parameters.add(jobFilter.engine);
            whereClauseConditions.add("engine_instance = ?");
        }

        if (StringUtils.isNotBlank(jobFilter.repository)) {
            keyword.append("Repository");
            parameters.add(jobFilter.repository);
            whereClauseConditions.add("repository_name = ?");
        }

        if (StringUtils.isNotBlank(jobFilter.workspace)) {
            keyword.append("Workspace");
            parameters.add(jobFilter.workspace);
            whereClauseConditions.add("workspace_name = ?");
        }

        // A null sourceType or NONE adds no condition and no parameter.
        if (!(jobFilter.sourceType == SourceType.NONE) && ((jobFilter.sourceType) != null)) {
            keyword.append("SourceType");
            parameters.add(jobFilter.sourceType.getValue());
            whereClauseConditions.add("source_type = ?");
        }

        if (StringUtils.isNotBlank(jobFilter.sourceID)) {
            keyword.append("SourceID");
            parameters.add(jobFilter.sourceID);
            whereClauseConditions.add("source_id = ?");
        }

        if (StringUtils.isNotBlank(jobFilter.sortField)) {
            keyword.append(jobFilter.sortField);
        }

        StatementComponents statementComponents = new StatementComponents();
        statementComponents.keyword = keyword.toString();
        // The status condition is always added, so the result always starts with WHERE, and the
        // remaining conditions are joined with AND.
        statementComponents.where = whereClauseConditions.isEmpty() ? "": "WHERE " + StringUtils.join(whereClauseConditions, " AND ");
        statementComponents.tables = getTableClause(jobFilter);
        // Fully qualified because the helper in the database package has the same simple name as
        // this class.
        statementComponents.orderBy = COM.elrolix.fmeserver.database.JobsFilterUtil.buildOrderByClause(jobFilter.sortField, dbType);
        statementComponents.parameters = parameters;

        return statementComponents;
    }

    /**
     * Only the first status decides the table: a finished status selects the history table, and
     * anything else selects the live jobs table, both aliased j. An empty status list fails here.
     */
    private static String getTableClause(JobsFilter jobFilter) {
        return jobFilter.status.get(0).isFinished() ? kJobHistoryTable : kJobsTable;
    }
}
