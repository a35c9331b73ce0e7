/*
 * Visitor that lists the visited section's jobs, passing the stored directives through, and leaves
 * the result in the public jobs field for the caller to read after accept returns.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;

import java.util.Collection;
import java.util.Map;

public class EnumerateJobsVisitor implements ISectionVisitor
{
   private final CoreConnection conn;
   private final Map directives;
   /**
    * Null until the first visit; each later visit replaces it.
    */
   public Collection<Job> jobs;

   public EnumerateJobsVisitor(CoreConnection conn, @SuppressWarnings("rawtypes") Map directives)
   {
      this.conn = conn;
      this.directives = directives;
   }

   @Override
   public void visit(ISection section) throws FMEServerException
   {
      this.jobs = section.jobs(this.conn, this.directives);
   }
}
