/*
 * Marshals a plain collection of account names as an "accounts" element with one "account" child
 * per name, holding the strings in the generic container it extends.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.GenericCollectionContainer;

import java.util.Collection;

@Marshal(name = "accounts")
@Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedAccountsList extends GenericCollectionContainer<String> {
    protected AssignedAccountsList(Collection<String> original) {
        super(original);
    }

    /**
     * A null collection gives a null result, not an empty container.
     */
    public static AssignedAccountsList create(Collection<String> strings) {
        return (strings == null) ? null : new AssignedAccountsList(strings);
    }
}
