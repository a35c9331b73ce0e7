/*
 * Visitor that fetches a section's jobs and their total count with one directive map. It leaves
 * both results in public fields for the caller to read after accept returns.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import java.util.Collection;
import java.util.Map;

public class EnumerateJobsVisitor implements ISectionVisitor {
    private final CoreConnection conn_;
    private final Map<String, String> directives_;
    
    /**
     * Null until visit runs; each later visit overwrites both results.
     */
    public Collection<IFMEJob> jobs_;
    public long totalJobsCount_;
    
    public EnumerateJobsVisitor(CoreConnection conn, Map<String, String> directives) {
        conn_ = conn;
        directives_ = directives;
    }
    
    @Override
    public void visit(ISection section) throws FMEServerException {
        // The listing and the count are two separate connection calls made with the same
        // directives.
        jobs_ = section.jobs(conn_, directives_);
        totalJobsCount_ = section.numJobs(conn_, directives_);
    }
    
}
