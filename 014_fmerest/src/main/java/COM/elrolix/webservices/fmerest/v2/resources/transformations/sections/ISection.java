/*
 * Declares the operations every server section supports: listing jobs with a directives map,
 * removing jobs by ID singly or in bulk, culling by age, and accepting a visitor, so callers can
 * act on a section without knowing its concrete class.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;

import java.util.Collection;
import java.util.Map;

/**
 * A named section of the server, each section supporting different actions. 
 */
public interface ISection
{
   public void accept(ISectionVisitor visitor) throws FMEServerException;

   @SuppressWarnings("rawtypes")
   public Collection<Job> jobs(CoreConnection conn, Map directives) throws FMEServerException;
   
   public void removeJobs(CoreConnection conn, Long... vID) throws FMEServerException;

   public void removeJob(CoreConnection conn, long id) throws FMEServerException;
   
   public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException;
}
