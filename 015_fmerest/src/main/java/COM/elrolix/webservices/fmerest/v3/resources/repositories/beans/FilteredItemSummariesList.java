/*
 * Turns a collection of server item summaries into ItemSummary beans, keeping only the entries
 * whose type equals the type given at creation.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;

@Marshal
public class FilteredItemSummariesList extends FilteredCollection<ItemSummary, IFMEItemSummary>
{
	private final ItemType type;
	
	protected FilteredItemSummariesList(Collection<IFMEItemSummary> orig, ItemType type)
	{
		super(orig);
		this.type = type;
	}
	
	@Override
	protected ItemSummary form(IFMEItemSummary object)
	{
		return ItemSummary.create(object);
	}
	
	@Override
	protected boolean meetsCriteria(IFMEItemSummary search)
	{
		// Enum identity comparison: a null stored type matches only summaries whose type is also
		// null.
		return search.getType() == type;
	}

	public static FilteredItemSummariesList create(Collection<IFMEItemSummary> col, ItemType type)
	{
		// A null collection yields null rather than an empty list.
		return col == null ? null : new FilteredItemSummariesList(col, type);
	}
}
