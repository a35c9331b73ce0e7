/*
 * Visitor that removes one job by ID from the visited section, which decides whether removal means
 * aborting or deleting.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;

public class RemoveJobVisitor implements ISectionVisitor
{
   private final CoreConnection conn;
   private final long id;

   public RemoveJobVisitor(CoreConnection conn, long id)
   {
      this.conn = conn;
      this.id = id;
   }

   @Override
   public void visit(ISection section) throws FMEServerException
   {
      section.removeJob(this.conn, this.id);
   }
}
