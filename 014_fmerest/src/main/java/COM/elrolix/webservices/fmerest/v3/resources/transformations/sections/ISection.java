/*
 * Contract that each job section implements. accept dispatches a visitor back to the section, jobs
 * and numJobs query with an optional directive map, and the remaining methods remove jobs by id
 * list, by user, by single id or by age.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import java.util.Collection;
import java.util.Map;

public interface ISection {
    
    void accept(ISectionVisitor visitor) throws FMEServerException;
    
    Collection<IFMEJob> jobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException;
    long numJobs(CoreConnection conn, Map<String, String> directives) throws FMEServerException;

    void removeJobs(CoreConnection conn, Long... ids) throws FMEServerException;
    void removeJobs(CoreConnection conn, String userName) throws FMEServerException;
    void removeJob(CoreConnection conn, long id) throws FMEServerException;

    /**
     * secondsAge is a maximum age; the implementations shown turn it into a max-age directive.
     */
    void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException;
}
