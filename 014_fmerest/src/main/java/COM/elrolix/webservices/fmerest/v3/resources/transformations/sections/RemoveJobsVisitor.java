/*
 * Visitor that removes the jobs with the given ids from the accepting section, aborting or
 * deleting them according to that section's removeJobs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

public class RemoveJobsVisitor implements ISectionVisitor {

    private final CoreConnection conn;
    /**
     * The varargs array is stored as passed in, without a copy.
     */
    private final Long[] ids;
    
    public RemoveJobsVisitor(CoreConnection conn, Long... ids) {
        this.conn = conn;
        this.ids = ids;
    }
    
    @Override public void visit(ISection section) throws FMEServerException {
        section.removeJobs(conn, ids);
    }

}
