/*
 * Section for finished jobs: it lists, counts and deletes completed jobs through the connection,
 * where the queued and running sections abort jobs instead. Queries take an optional directive
 * map, and a JOB_USER entry is pulled out and passed as a separate user argument to the per-user
 * connection calls. Removal methods build directive maps with no category and send them to
 * deleteCompletedJobs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class CompletedSection implements ISection {

    @Override
    public void accept(ISectionVisitor visitor) throws FMEServerException {
        visitor.visit(this);
    }

    @Override
    public Collection<IFMEJob> jobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException {
        // With a user filter, the directives are copied so the caller's map is left untouched,
        // JOB_USER is dropped from the copy, and null is passed instead of an empty map when
        // nothing else remains. For example, {JOB_USER=u1, X=1} becomes user "u1" with {X=1}, and
        // {JOB_USER=u1} becomes "u1" with null.
        if (directives != null && directives.containsKey("JOB_USER")) {
            Map<String, String> updatedDirectives = new HashMap<>();
            updatedDirectives.putAll(directives);
            updatedDirectives.remove("JOB_USER");
            if (updatedDirectives.isEmpty()) updatedDirectives = null;
            
            return conn.getCompletedJobsForUser(directives.get("JOB_USER"), updatedDirectives);
        } else {
            // Null directives, or maps without JOB_USER, are passed through unchanged.
            return conn.getCompletedJobs(directives);
        }

    }

    @Override
    public long numJobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException {
        // Uses the same JOB_USER split as jobs, so the count is requested with the same filters as
        // the listing.
        if (directives != null && directives.containsKey("JOB_USER")) {
            Map<String, String> updatedDirectives = new HashMap<>();
            updatedDirectives.putAll(directives);
            updatedDirectives.remove("JOB_USER");
            if (updatedDirectives.isEmpty()) updatedDirectives = null;
            
            return conn.getNumCompletedJobsForUser(directives.get("JOB_USER"), updatedDirectives);
        } else {
            return conn.getNumCompletedJobs(directives);
        }
    }

    @Override
    public void removeJobs(CoreConnection conn, Long... ids) throws FMEServerException {
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobIDList(ids).build());
    }

    @Override
    public void removeJobs(CoreConnection conn, String userName) throws FMEServerException {
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobUser(userName).build());
    }

    @Override
    public void removeJob(CoreConnection conn, long id) throws FMEServerException {
        // The single id is wrapped in a one-element array so that it reuses the id-list directive.
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobIDList(new Long[]{id}).build());
    }

    @Override
    public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException {
        conn.deleteCompletedJobs(DirectivesBuilder.start().jobMaxAge(secondsAge).build());
    }

}
