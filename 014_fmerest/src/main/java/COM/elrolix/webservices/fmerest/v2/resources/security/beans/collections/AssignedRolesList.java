/*
 * Marshals a plain collection of role names as a "roles" element with one "role" child per name,
 * holding the strings in the generic container it extends.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.GenericCollectionContainer;

import java.util.Collection;

@Marshal(name = "roles")
@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedRolesList extends GenericCollectionContainer<String> {
    protected AssignedRolesList(Collection<String> original) {
        super(original);
    }

    /**
     * A null collection gives a null result, not an empty container.
     */
    public static AssignedRolesList create(Collection<String> strings) {
        return (strings == null) ? null : new AssignedRolesList(strings);
    }
}
