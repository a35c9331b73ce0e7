/*
 * Presents a list of server user roles as Role beans. Each getRoles call builds a new
 * FilteredCollection over the list, and its form wraps each element with Role.wrap, which gives
 * null for a null element.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Role;

import java.util.Collection;
import java.util.List;

public class Roles {

	private final List<IFMEUserRole> roles;

	public Roles( List<IFMEUserRole> roles) {
		super();
		this.roles = roles;
	}

	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<Role> getRoles() {
		return new FilteredCollection<Role, IFMEUserRole>(roles) {
			@Override
			protected Role form(IFMEUserRole object) {
				return Role.wrap(object);
			}
		};
	}
}
