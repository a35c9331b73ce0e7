/*
 * Presents a collection of job routing tags as Tag beans in summary form, marshalled as a wrapped
 * list of tag elements. Each server tag is turned into its bean through form, which builds the
 * summary Tag from it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * The job routing tags in summary form (name only).
 */
@Marshal(name = "tags")
@Wrapped(child = "tag", dialect = SyntaxDialect.CollectionWrapped)
public class TagSummaryList extends FilteredCollection<Tag, IFMEJobRouterTag>
{
    /**
     * Keeps the given collection as the source of its elements; create handles a null collection.
     */
    protected TagSummaryList(Collection<IFMEJobRouterTag> original)
    {
        super(original);
    }

    /**
     * Returns null for a null collection.
     */
    public static TagSummaryList create(Collection<IFMEJobRouterTag> original)
    {
        return (original == null) ? null : new TagSummaryList(original);
    }

    @Override
    protected Tag form(IFMEJobRouterTag object)
    {
        // Uses the summary form, unlike the paginated container, which builds full beans with
        // Tag.create.
        return Tag.createSummary(object);
    }
}
