/*
 * Handles jobs waiting to run. Listing reads the server's queued jobs into a JobsList, and removal
 * or culling aborts jobs through the inherited logic, limited to the "QUEUED" category.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.JobsList;

import java.util.Collection;
import java.util.Map;

class QueuedSection extends AbstractNormalSection implements ISection
{
   public QueuedSection()
   {
      super("QUEUED");
   }

   @Override
   public void accept(ISectionVisitor visitor) throws FMEServerException
   {
      visitor.visit(this);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public Collection<Job> jobs(CoreConnection conn, Map directives) throws FMEServerException
   {
      return JobsList.create(conn.getQueuedJobs(directives));
   }
}
