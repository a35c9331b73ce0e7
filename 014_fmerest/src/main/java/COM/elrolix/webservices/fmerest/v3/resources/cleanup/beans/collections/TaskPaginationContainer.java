/*
 * Wraps cleanup tasks in a paged collection that is marshaled under the name "collection".
 * generate turns server-side IFMECleanupTask objects into ITask beans through TaskFactory. create
 * wraps ITask beans that are already built. Both factories pass the total count through unchanged
 * and set limit and offset to -1. getItems exposes the stored items for marshaling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.collections;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.TaskFactory;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class TaskPaginationContainer extends PaginationContainer<ITask> {

    /**
     * Protected, so outside callers go through generate or create, which always set limit and
     * offset to -1.
     */
    protected TaskPaginationContainer(final Collection<ITask> orig, final long totalCount,
            final int limit, final int offset) {
        super(orig, totalCount, limit, offset);
    }

    public static TaskPaginationContainer generate(final Collection<IFMECleanupTask> original,
            final long totalCount) {
        // A null input gives a null container rather than an empty one; an empty collection still
        // yields a container with zero items.
        if (original == null) {
            return null;
        }

        // Each source task maps to exactly one bean, added in the source collection's iteration
        // order.
        final Collection<ITask> items = new ArrayList<ITask>();
        for (final IFMECleanupTask origItem : original) {
            items.add(TaskFactory.create(origItem));
        }

        // totalCount is not checked against the item count, so a page of 3 items can report a
        // total of 50.
        return new TaskPaginationContainer(items, totalCount, Integer
                .valueOf("-1").intValue(), Integer.valueOf(
                "-1").intValue());
    }

    public static TaskPaginationContainer create(final Collection<ITask> original,
            final long totalCount) {
        // Follows the same null rule as generate, but the items are stored as given with no
        // conversion.
        return original == null ? null : new TaskPaginationContainer(original, totalCount, Integer
                .valueOf("-1").intValue(), Integer.valueOf(
                "-1").intValue());
    }

    /**
     * When marshaled, each element is wrapped as an "item" child using the collection-wrapped
     * dialect.
     */
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<ITask> getItems() {
        return itemObjects();
    }

}
