/*
 * Presents repository item summaries of a single item type. Each kept IFMEItemSummary becomes a
 * RepositoryItemSummary through form, and summaries are selected by meetsCriteria. create maps a
 * null collection to null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;

@Marshal
public class FilteredItemSummariesList extends FilteredCollection<RepositoryItemSummary, IFMEItemSummary>
{
    private final IFMEItem.ItemType type;

    private FilteredItemSummariesList(Collection<IFMEItemSummary> orig, IFMEItem.ItemType type)
    {
        super(orig);
        this.type = type;
    }

    @Override
    protected RepositoryItemSummary form(IFMEItemSummary summary)
    {
        return RepositoryItemSummary.create(summary);
    }

    /**
     * Compares by identity, which is exact for enum constants; a null type matches only summaries
     * whose type is null.
     */
    @Override
    protected boolean meetsCriteria(IFMEItemSummary summary)
    {
        return summary.getType() == type;
    }

    public static FilteredItemSummariesList create(Collection<IFMEItemSummary> summaries, IFMEItem.ItemType type)
    {
        return summaries == null ? null : new FilteredItemSummariesList(summaries, type);
    }
}
