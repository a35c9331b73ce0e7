/*
 * Chooses the job-deletion statement keyword and its single bound value from the first non-null
 * argument, checked as id, then finish time, then user.
 */
package COM.elrolix.fmeserver.database;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the statement that deletes finished jobs, by id, by finish time (older than the given
 * time) or by user, and its one bound value. Exactly one argument is non-null.
 */
public class DeleteJobsUtil {
    /**
     * When more than one argument is given, the earlier one wins: id 5 together with a user gives
     * deleteJobsByID bound to 5, and the user is ignored. Giving none throws
     * IllegalArgumentException. Otherwise the parameter list always holds exactly one value.
     */
    public static StatementComponents getKeywordAndParam(Long id, Timestamp dateFinished, String user) {
        StatementComponents components = new StatementComponents();
        List<Object> parameters = new ArrayList<>();
        if (id != null) {
            components.keyword = "deleteJobsByID";
            parameters.add(id);
        } else if (dateFinished != null) {
            components.keyword = "deleteJobsByDateFinished";
            parameters.add(dateFinished);
        } else if (user != null) {
            components.keyword = "deleteJobsByUser";
            parameters.add(user);
        } else {
            throw new IllegalArgumentException("No job id, finish time or user given");
        }
        components.parameters = parameters;
        return components;
    }
}
