/*
 * Visitor that removes a batch of jobs by ID from the visited section in one call, keeping the
 * given array as passed.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;

public class RemoveJobsVisitor implements ISectionVisitor
{
   private final CoreConnection conn;
   private final Long[] ids;

   public RemoveJobsVisitor(CoreConnection conn, Long... ids)
   {
      this.conn = conn;
      this.ids = ids;
   }

   @Override
   public void visit(ISection section) throws FMEServerException
   {
      section.removeJobs(this.conn, this.ids);
   }
}
