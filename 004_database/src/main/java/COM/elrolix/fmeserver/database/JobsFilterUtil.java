/*
 * Builds the ORDER BY text of a job listing from a signed sort field and the database type,
 * falling back to a finish-time order.
 */
package COM.elrolix.fmeserver.database;

import org.apache.commons.lang.StringUtils;

/**
 * The ORDER BY clause of a job listing. The sort field is a property name, prefixed by '+'
 * (ascending, also the default) or '-' (descending). Only "workspace" is sortable; any other or
 * no field sorts by finish time, latest first, then by job id, latest first.
 */
public class JobsFilterUtil {
    private static final String kDefaultOrderBy = "ORDER BY j.date_finished DESC NULLS FIRST, j.job_id DESC";

    public static String buildOrderByClause(String sortField, String dbType) {
        if (StringUtils.isBlank(sortField)) {
            return defaultOrderBy(dbType);
        }
        // "-workspace" gives DESC, while "+workspace" and plain "workspace" give ASC.
        String direction = sortField.startsWith("-") ? "DESC" : "ASC";
        // Only one leading sign is stripped, so "--workspace" leaves "-workspace", which is not
        // sortable and falls back to the default.
        String field = (sortField.startsWith("+") || sortField.startsWith("-")) ? sortField.substring(1) : sortField;
        if ("workspace".equals(field)) {
            // The job id stays descending as a tie-break, whatever direction the workspace name
            // takes.
            return "ORDER BY j.workspace_name " + direction + ", j.job_id DESC";
        }
        // An unknown field falls back to the default order without any error.
        return defaultOrderBy(dbType);
    }

    private static String defaultOrderBy(String dbType) {
        // Only PostgreSQL's dialect is shipped; NULLS FIRST keeps unfinished jobs at the top there.
        return "postgresql".equals(dbType) ? kDefaultOrderBy : "ORDER BY j.date_finished DESC, j.job_id DESC";
    }
}
