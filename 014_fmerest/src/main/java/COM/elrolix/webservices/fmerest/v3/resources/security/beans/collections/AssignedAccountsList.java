package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.GenericCollectionContainer;

import java.util.Collection;

/**
 * Wraps a collection of account names in a custom marshaller.
 * This class is wrapped with the elementName 'account'.
 */
@Marshal(name = "accounts")
@Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedAccountsList extends GenericCollectionContainer<String> {
    /**
     * Constructor.
     */
    protected AssignedAccountsList(Collection<String> original) {
        super(original);
    }

    /**
     * Creates a list from the given account names, or null if given null.
     */
    public static AssignedAccountsList create(Collection<String> original) {
        // Null in gives null out. Otherwise the names are handed to the container, and each one is
        // marshalled as an "account" element inside "accounts".
        return (original == null) ? null : new AssignedAccountsList(original);
    }
}
