/*
 * One action applied to a section, invoked through its accept method.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface ISectionVisitor
{
   public void visit(ISection section) throws FMEServerException;
}
