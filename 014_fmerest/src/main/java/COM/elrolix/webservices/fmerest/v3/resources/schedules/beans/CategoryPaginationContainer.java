/*
 * Wraps one page of category names for marshalling as a "collection" element, with each name
 * written as an "item" child next to the total count, limit and offset held by the paging base
 * class.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Marshallable version of a collection of string objects
 */
@Marshal(name = "collection")
public class CategoryPaginationContainer extends PaginationContainer<String> {
    protected CategoryPaginationContainer(final Collection<String> orig, final long totalCount, final int limit,
            final int offset) {
        super(orig, totalCount, limit, offset);
    }

    public static CategoryPaginationContainer create(final Collection<String> orig,
                                                   final long numTasks,
                                                   final int limit,
                                                   final int offset) {
        // A null source collection yields no container at all rather than an empty page, so
        // callers must handle null.
        if (orig == null) return null;
        // numTasks is passed through as the total count across all pages, not the size of orig.
        return new CategoryPaginationContainer(orig, numTasks, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<String> getItems() {
        return itemObjects();
    }
    
}
