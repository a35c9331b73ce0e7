/*
 * Narrows a collection of item summaries to one item type. It reuses ItemSummariesList both to
 * turn each kept summary into an ItemSummary bean and for the marshalled names.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * A filtered list of item summaries
 */
@Marshal(name = "items")
@Wrapped(child = "item", dialect=SyntaxDialect.CollectionWrapped)
public class FilteredItemSummariesList extends ItemSummariesList {
	/**
	 * The type to keep; each summary's type is compared against it by identity.
	 */
	private final IFMEItem.ItemType type; 

	protected FilteredItemSummariesList(Collection<IFMEItemSummary> orig, IFMEItem.ItemType type)
	{
		super(orig);
		this.type = type;
	}

	/**
	 * Keeps only summaries of the given item type.
	 */
	@Override
	protected boolean meetsCriteria(IFMEItemSummary search) {
		// Enum identity comparison; for example, with type TEMPLATE a TEMPLATE summary is kept and
		// a WORKSPACE one is dropped.
		return search.getType() == type;
	}

	public static FilteredItemSummariesList create(Collection<IFMEItemSummary> col, IFMEItem.ItemType type)
	{
		// A null collection gives null rather than an empty filtered list.
		return null == col ? null : new FilteredItemSummariesList(col, type);
	}
}
