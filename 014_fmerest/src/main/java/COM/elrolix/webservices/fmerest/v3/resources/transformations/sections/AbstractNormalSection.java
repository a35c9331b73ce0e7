/*
 * Shared removal logic for sections whose jobs are aborted rather than deleted. Each subclass
 * fixes a category name, and the bulk removal methods build a directive map scoped to that
 * category before asking the connection to abort the matching jobs. Subclasses still supply
 * accept, jobs and numJobs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

abstract class AbstractNormalSection implements ISection {
    
    /**
     * Category name sent as the job category directive on every bulk abort; it is set once by the
     * subclass constructor.
     */
    private final String category_;
    
    protected AbstractNormalSection(String sCategoryName) {
        category_ = sCategoryName;
    }

    @Override public void removeJobs(CoreConnection conn, Long... ids) throws FMEServerException {
        conn.abortJobs(DirectivesBuilder.start().jobCategory(category_).jobIDList(ids).build());
    }

    @Override public void removeJobs(CoreConnection conn, String userName) throws FMEServerException {
        conn.abortJobs(DirectivesBuilder.start().jobCategory(category_).jobUser(userName).build());
    }

    /**
     * A single-job abort goes straight to the connection by id; unlike the bulk methods, no
     * category directive is built here.
     */
    @Override public void removeJob(CoreConnection conn, long id) throws FMEServerException {
        conn.abortJob(id);
    }

    @Override public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException {
        conn.abortJobs(DirectivesBuilder.start().jobCategory(category_).jobMaxAge(secondsAge).build());
    }
    
}
