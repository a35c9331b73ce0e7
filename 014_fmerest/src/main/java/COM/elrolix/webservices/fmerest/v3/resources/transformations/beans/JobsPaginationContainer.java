/*
 * Converts one page of server jobs into Job beans. create maps each element with Job.create, in
 * iteration order, into a new ArrayList and passes that list with totalCount, limit and offset
 * unchanged to PaginationContainer. getItems hands the beans back through itemObjects, marshalled
 * as "item" elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class JobsPaginationContainer extends PaginationContainer<Job>
{
    protected JobsPaginationContainer(Collection<Job> items,
                                      long totalCount,
                                      int limit,
                                      int offset)
    {
        super(items, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection. totalCount, limit and offset pass through unchanged.
     */
    public static JobsPaginationContainer create(Collection<IFMEJob> original,
                                                 long totalCount,
                                                 int limit,
                                                 int offset)
    {
        // A null collection gives no container, while an empty one gives a container with no
        // items.
        if (original == null)
            return null;

        Collection<Job> items = new ArrayList<Job>();

        // The source collection is only iterated, never modified; the container keeps the
        // converted beans instead.
        for (IFMEJob origItem : original)
            items.add(Job.create(origItem));

        return new JobsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Job> getItems()
    {
        return itemObjects();
    }
}
