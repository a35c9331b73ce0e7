/*
 * Visitor that asks whichever section it visits to cull jobs by the given age in seconds, using
 * the connection given at construction.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;

public class CullOldJobsVisitor implements ISectionVisitor
{
   private final CoreConnection conn;
   private final long secondsAge;

   public CullOldJobsVisitor(CoreConnection conn, long nMaxSecondsOld)
   {
      this.conn = conn;
      this.secondsAge = nMaxSecondsOld;
   }

   @Override
   public void visit(ISection section) throws FMEServerException
   {
      section.cullJobs(this.conn, this.secondsAge);
   }
}
