/*
 * Visitor that removes one job by id from the section that accepts it: queued and running sections
 * abort the job, and the completed section deletes its record.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

public class RemoveJobVisitor implements ISectionVisitor {

    private final CoreConnection conn;
    private final long id;
    
    public RemoveJobVisitor(CoreConnection conn, long id) {
        this.conn = conn;
        this.id = id;
    }
    
    @Override public void visit(ISection section) throws FMEServerException {
        section.removeJob(conn, id);
    }

}
