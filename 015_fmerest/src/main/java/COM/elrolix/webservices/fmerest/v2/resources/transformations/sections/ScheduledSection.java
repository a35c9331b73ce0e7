/*
 * Serves queued job records. It extends AbstractNormalSection and passes SCHEDULED to that
 * constructor; accept hands this section to a visitor, and jobs lists the queued jobs that match
 * the given directives.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.JobsList;

import java.util.Collection;
import java.util.Map;

/**
 * The scheduled section lists queued job records.
 */
class ScheduledSection extends AbstractNormalSection implements ISection {

    public ScheduledSection() {
        super("SCHEDULED");
    }

    public void accept(ISectionVisitor visitor) throws FMEServerException {
        // The static type of this is ScheduledSection, so the visitor's overload for that type is
        // chosen at compile time.
        visitor.visit(this);
    }

    /**
     * Returns list of queued jobs.
     *
     * @see CoreConnection#getQueuedJobs
     */
    public Collection<Job> jobs(CoreConnection conn, Map directives) throws FMEServerException {
        return JobsList.create(conn.getQueuedJobs(directives));
    }
}
