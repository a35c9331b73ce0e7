/*
 * Turns one page of server tasks into a marshallable "collection" whose "item" children are read
 * views of those tasks, carrying the total count, limit and offset through to the paging base
 * class.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Marshallable version of a collection of task objects
 */
@Marshal(name = "collection")
public class TaskPaginationContainer extends PaginationContainer<ExistingTask> {
    
    protected TaskPaginationContainer(final Collection<ExistingTask> orig, final long totalCount, final int limit,
            final int offset) {
        super(orig, totalCount, limit, offset);
    }
    
    public static TaskPaginationContainer create(final Collection<IFMETask> orig, 
            final long numTasks, 
            final int limit, 
            final int offset, 
            final ExistingTask.IInitializer initializer) 
    {
        // A null source gives a null container; an empty one gives an empty page.
        if (orig == null) return null;
        // Items are wrapped in the order orig iterates them, each with the same initializer, so
        // every task in the page builds its request the same way; a null initializer leaves every
        // request null.
        Collection<ExistingTask> items = new ArrayList<>();
        for (IFMETask origItem : orig) 
        {
            if (initializer == null) {
                items.add(new ExistingTask(origItem));
            } else {
                items.add(new ExistingTask(origItem, initializer));
            }
        }
        return new TaskPaginationContainer(items, numTasks, limit, offset);
    }
    
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<ExistingTask> getItems() {
        return itemObjects();
    }

}
