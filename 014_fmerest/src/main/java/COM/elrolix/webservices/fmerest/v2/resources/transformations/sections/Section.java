/*
 * Names the three sections and forwards a visitor to each constant's implementation, so callers
 * pick a section by enum value and act on it through a visitor.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;

public enum Section 
{
   completed( new CompletedSection()),
   running(new RunningSection()),
   queued(new QueuedSection());

   private ISection logic;
   
   private Section(ISection logic)
   {
      this.logic = logic;
   }
   
   public void accept(ISectionVisitor visitor) throws FMEServerException
   {
      this.logic.accept(visitor);
   }
}
