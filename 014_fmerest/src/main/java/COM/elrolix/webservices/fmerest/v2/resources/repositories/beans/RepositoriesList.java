/*
 * Turns a collection of server repositories into ConstRepository beans, marshalled as
 * "repositories" with each entry named "repository".
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "repositories")
@Wrapped(child = "repository", dialect = SyntaxDialect.CollectionWrapped)
public class RepositoriesList extends
		FilteredCollection<ConstRepository, IFMERepository> {
	protected RepositoriesList(Collection<IFMERepository> orig) {
		super(orig);
	}

	@Override
	protected ConstRepository form(IFMERepository object) {
		// Each repository is wrapped read-only; a null element becomes null.
		return ConstRepository.create(object);
	}

	public static RepositoriesList create(Collection<IFMERepository> orig) {
		// A null collection yields null, not an empty list.
		return null == orig ? null : new RepositoriesList(orig);
	}
}
