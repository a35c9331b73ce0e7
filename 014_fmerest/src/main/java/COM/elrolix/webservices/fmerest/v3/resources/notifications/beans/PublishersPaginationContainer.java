/*
 * Turns one page of server publisher objects into a marshallable page of Publisher beans. create
 * converts each element with Publisher.create, in the collection's iteration order, into a new
 * list. It then hands that list and the paging numbers to PaginationContainer, and getItems reads
 * the beans back through itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class PublishersPaginationContainer extends PaginationContainer<Publisher>
{
    protected PublishersPaginationContainer(Collection<Publisher> items,
                                            long totalCount,
                                            int limit,
                                            int offset)
    {
        super(items, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection. totalCount, limit and offset pass through unchanged.
     */
    public static PublishersPaginationContainer create(Collection<IFMEPublisher> original,
                                                       long totalCount,
                                                       int limit,
                                                       int offset)
    {
        if (original == null)
            return null;

        // An empty input gives a container with an empty item list, unlike a null input, which
        // gives no container at all.
        Collection<Publisher> items = new ArrayList<Publisher>();

        // Only the converted beans go into the new list; the caller's collection is iterated and
        // left unchanged.
        for (IFMEPublisher origItem : original)
            items.add(Publisher.create(origItem));

        return new PublishersPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Publisher> getItems()
    {
        return itemObjects();
    }
}
