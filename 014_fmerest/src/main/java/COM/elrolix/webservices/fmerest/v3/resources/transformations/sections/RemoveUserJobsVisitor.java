/*
 * Visitor that removes one user's jobs from the accepting section by calling its user-based
 * removeJobs with the stored connection and user name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

public class RemoveUserJobsVisitor implements ISectionVisitor {

    private final CoreConnection conn;
    private final String userName;
    
    public RemoveUserJobsVisitor(CoreConnection conn, String userName) {
        this.conn = conn;
        this.userName = userName;
    }
    
    @Override public void visit(ISection section) throws FMEServerException {
        section.removeJobs(conn, userName);
    }

}
