/*
 * Converts service summaries from a repository into ServiceSummary beans, marshalled as "services"
 * with entries named "service". The detail beans build it from the summaries the repository
 * returns for their own item name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * A list of service summaries.
 */
@Marshal(name = "services")
@Wrapped(child = "service", dialect=SyntaxDialect.CollectionWrapped)
public class ServiceSummariesList extends
		FilteredCollection<ServiceSummary, IFMEServiceSummary> {
	protected ServiceSummariesList(Collection<IFMEServiceSummary> orig) {
		super(orig);
	}

	public static ServiceSummariesList create(
			Collection<IFMEServiceSummary> original) {
		// Null in gives null out, so a detail bean's getServices can return null.
		return null == original ? null : new ServiceSummariesList(original);
	}

	@Override
	protected ServiceSummary form(IFMEServiceSummary object) {
		// A null element becomes null.
		return ServiceSummary.create(object);
	}
}
