/*
 * Builds one page of job routing tags for a paginated collection response. create converts every
 * server tag to a full Tag bean up front, then passes the list and the paging numbers to
 * PaginationContainer. getItems returns whatever the base class holds through itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class TagsPaginationContainer extends PaginationContainer<Tag>
{
    protected TagsPaginationContainer(Collection<Tag> items,
                                      long totalCount,
                                      int limit,
                                      int offset)
    {
        super(items, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection. totalCount, limit and offset pass through unchanged.
     */
    public static TagsPaginationContainer create(Collection<IFMEJobRouterTag> original,
                                                 long totalCount,
                                                 int limit,
                                                 int offset)
    {
        if (original == null)
            return null;

        // Items are converted eagerly into a new list, so later changes to the original collection
        // do not show in the page.
        Collection<Tag> items = new ArrayList<Tag>();

        for (IFMEJobRouterTag origItem : original)
            items.add(Tag.create(origItem));

        // The paging numbers are passed as given. For example, 10 items with totalCount 250, limit
        // 10 and offset 20 describe the third page.
        return new TagsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Tag> getItems()
    {
        // Marshalled as a wrapped collection of item elements.
        return itemObjects();
    }
}
