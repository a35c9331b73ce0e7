package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.GenericCollectionContainer;

import java.util.Collection;

/**
 * Wraps a collection of role names in a custom marshaller.
 * This class is wrapped with the elementName 'role'.
 */
@Marshal(name = "roles")
@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedRolesList extends GenericCollectionContainer<String> {
    /**
     * Constructor.
     */
    protected AssignedRolesList(Collection<String> original) {
        super(original);
    }

    /**
     * Creates a list from the given role names, or null if given null.
     */
    public static AssignedRolesList create(Collection<String> original) {
        // Null in gives null out. Otherwise the names are handed to the container, and each is
        // marshalled as a "role" element inside "roles".
        return (original == null) ? null : new AssignedRolesList(original);
    }
}
