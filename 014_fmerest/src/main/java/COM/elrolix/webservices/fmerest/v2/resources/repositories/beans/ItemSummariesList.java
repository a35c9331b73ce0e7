/*
 * Adapts a collection of server item summaries into ItemSummary beans, marshalled as "items" with
 * each entry named "item". FilteredItemSummariesList extends it and overrides meetsCriteria to
 * keep only one item type.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * Header information on items in a repository.
 */
@Marshal(name = "items")
@Wrapped(child = "item", dialect=SyntaxDialect.CollectionWrapped)
public class ItemSummariesList extends
		FilteredCollection<ItemSummary, IFMEItemSummary> {
	protected ItemSummariesList(Collection<IFMEItemSummary> orig) {
		super(orig);
	}

	@Override
	protected ItemSummary form(IFMEItemSummary object) {
		// Converts one source summary; a null summary becomes null.
		return ItemSummary.create(object);
	}

	public static ItemSummariesList create(Collection<IFMEItemSummary> col) {
		// A null source collection gives null, not an empty list.
		return null == col ? null : new ItemSummariesList(col);
	}
}
