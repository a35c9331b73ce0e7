/*
 * Section for jobs waiting to run. Listing and counting go through the connection's queued-job
 * calls, while removal and culling come from the shared base, which aborts jobs under the QUEUED
 * category. A JOB_USER directive is split out into a separate user argument, as in the other
 * sections.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class QueuedSection extends AbstractNormalSection implements ISection {

    
    public QueuedSection() {
        // Category name used by the inherited abort methods.
        super("QUEUED");
    }
    
    @Override
    public void accept(ISectionVisitor visitor) throws FMEServerException {
        visitor.visit(this);
    }

    @Override
    public Collection<IFMEJob> jobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException {
        // The directives are copied, JOB_USER is stripped and an empty remainder is replaced with
        // null before the per-user query; the caller's map is never modified. For example,
        // {JOB_USER=u1} is sent as user "u1" with null directives.
        if (directives != null && directives.containsKey("JOB_USER")) {
            Map<String, String> updatedDirectives = new HashMap<>();
            updatedDirectives.putAll(directives);
            updatedDirectives.remove("JOB_USER");
            if (updatedDirectives.isEmpty()) updatedDirectives = null;
            
            return conn.getQueuedJobsForUser(directives.get("JOB_USER"), updatedDirectives);
        } else {
            // Null directives, or maps without a user, go straight through.
            return conn.getQueuedJobs(directives);
        }
    }

    @Override
    public long numJobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException {
        // Uses the same split as jobs, so the count is requested with the same filters.
        if (directives != null && directives.containsKey("JOB_USER")) {
            Map<String, String> updatedDirectives = new HashMap<>();
            updatedDirectives.putAll(directives);
            updatedDirectives.remove("JOB_USER");
            if (updatedDirectives.isEmpty()) updatedDirectives = null;
            
            return conn.getNumQueuedJobsForUser(directives.get("JOB_USER"), updatedDirectives);
        } else {
            return conn.getNumQueuedJobs(directives);
        }
    }

}
