/*
 * Holds the job removal shared by sections whose jobs are aborted on the server rather than
 * deleted. Bulk removal and culling send the subclass's category in the directives, so only jobs
 * in that category are affected. Removing a single job aborts it by ID alone.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;

import java.util.Map;

abstract class AbstractNormalSection implements ISection
{
   /**
    * Category name fixed by the subclass constructor, for example "QUEUED".
    */
   private final String category;

   protected AbstractNormalSection(String sCategoryName)
   {
      this.category = sCategoryName;
   }

   @SuppressWarnings("rawtypes")
   @Override
   public void removeJobs(CoreConnection conn, Long... vID) throws FMEServerException
   {
      Map directives = DirectivesBuilder.start().jobCategory(this.category).jobIDList(vID).build();
      conn.abortJobs(directives);
   }

   @Override
   public void removeJob(CoreConnection conn, long id) throws FMEServerException
   {
      conn.abortJob(id);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public void cullJobs(CoreConnection conn, long secondsAge) throws FMEServerException
   {
      Map directives = DirectivesBuilder.start().jobCategory(this.category).jobMaxAge(secondsAge).build();
      conn.abortJobs(directives);
   }
}
