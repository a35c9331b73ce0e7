/*
 * Presents server user roles as a marshalled "roles" collection, with one "role" child per entry,
 * of Role beans built one-to-one from the raw roles.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Role;

import java.util.List;

@Marshal(name = "roles")
@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
public class RoleList extends FilteredCollection<Role, IFMEUserRole> {
    private RoleList(List<IFMEUserRole> roles) {
        super(roles);
    }

    /**
     * A null list gives a null result rather than an empty collection.
     */
    public static RoleList create(List<IFMEUserRole> roles) {
        return (roles == null) ? null : new RoleList(roles);
    }

    @Override
    protected Role form(IFMEUserRole object) {
        return Role.create(object);
    }
}
