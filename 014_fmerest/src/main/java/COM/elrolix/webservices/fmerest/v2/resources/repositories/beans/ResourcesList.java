/*
 * Converts the resources of a repository item into Resource beans, marshalled as "resources" with
 * each entry named "resource". Template, CustomFormat and CustomTransformer return it from
 * getResources.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "resources")
@Wrapped(child = "resource", dialect=SyntaxDialect.CollectionWrapped)
public class ResourcesList extends
		FilteredCollection<Resource, IFMEResource> {
	protected ResourcesList(Collection<IFMEResource> orig) {
		super(orig);
	}

	public static ResourcesList create(Collection<IFMEResource> orig) {
		// A null collection gives null.
		return null == orig ? null : new ResourcesList(orig);
	}

	@Override
	protected Resource form(IFMEResource object) {
		// A null element becomes null.
		return Resource.create(object);
	}
}
