/*
 * Handles finished jobs. Listing wraps the server's completed-job result in a JobsList, and every
 * removal deletes completed jobs through a directives map instead of aborting them. These
 * directives carry no category, so the ID list or the maximum age alone selects what is deleted.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.JobsList;

import java.util.Collection;
import java.util.Map;

class CompletedSection implements ISection
{
   @Override
   public void accept(ISectionVisitor visitor) throws FMEServerException
   {
      visitor.visit(this);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public Collection<Job> jobs(CoreConnection conn, Map directives) throws FMEServerException
   {
      return JobsList.create(conn.getCompletedJobs(directives));
   }

   @SuppressWarnings("rawtypes")
   @Override
   public void removeJobs(CoreConnection conn, Long... vID)
      throws FMEServerException
   {
      Map directives = DirectivesBuilder.start().jobIDList(vID).build();
      conn.deleteCompletedJobs(directives);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public void removeJob(CoreConnection conn, long id) throws FMEServerException
   {
      // A single ID is wrapped in a one-element array so that it goes through the same bulk delete
      // call as removeJobs.
      Map directives = DirectivesBuilder.start().jobIDList(new Long[]{id}).build();
      conn.deleteCompletedJobs(directives);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException
   {
      Map directives = DirectivesBuilder.start().jobMaxAge(secondsAge).build();
      conn.deleteCompletedJobs(directives);
   }
}
