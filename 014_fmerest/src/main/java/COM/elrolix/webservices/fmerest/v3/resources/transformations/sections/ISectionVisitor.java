/*
 * Operation applied to a section through ISection.accept, which calls visit with the section
 * itself.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface ISectionVisitor {
    void visit(ISection section) throws FMEServerException;
}
