/*
 * Serves completed job records. accept hands this section to a visitor, and jobs lists the
 * completed jobs that match the given directives. The three removal methods each build a
 * directives map with DirectivesBuilder and send it to the connection's completed-job delete.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.JobsList;

import java.util.Collection;
import java.util.Map;

/**
 * The completed section contains completed job records
 */
class CompletedSection implements ISection {
    public void accept(ISectionVisitor visitor) throws FMEServerException {
        visitor.visit(this);
    }

    /**
     * Returns list of completed jobs.
     *
     * @see CoreConnection#getCompletedJobs
     */
    public Collection<Job> jobs(CoreConnection conn, Map directives) throws FMEServerException {
        return JobsList.create(conn.getCompletedJobs(directives));
    }

    public void removeJobs(CoreConnection conn, Long... jobIDs) throws FMEServerException {
        // The whole varargs array becomes the job ID list, so several jobs are deleted in one
        // call.
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobIDList(jobIDs).build());
    }

    public void removeJob(CoreConnection conn, long id) throws FMEServerException {
        // The single ID is wrapped in a one-element array so it takes the same delete path as
        // removeJobs.
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobIDList(new Long[] {id}).build());
    }

    public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException {
        // Selects jobs by age rather than by ID, with secondsAge passed as the maximum age.
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobMaxAge(secondsAge).build());
    }
}
