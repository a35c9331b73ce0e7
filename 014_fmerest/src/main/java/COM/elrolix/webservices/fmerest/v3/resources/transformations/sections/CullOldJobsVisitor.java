/*
 * Visitor that applies an age-based cull to whichever section accepts it, using the connection and
 * the maximum age in seconds captured at construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

public class CullOldJobsVisitor implements ISectionVisitor {

    private final CoreConnection conn;
    /**
     * Maximum age in seconds, passed unchanged to cullJobs.
     */
    private final long secondsAge;
    
    public CullOldJobsVisitor(CoreConnection conn, long nMaxSecondsOld) {
        this.conn = conn;
        this.secondsAge = nMaxSecondsOld;
    }
    
    @Override public void visit(ISection section) throws FMEServerException {
        section.cullJobs(conn, secondsAge);
    }

}
