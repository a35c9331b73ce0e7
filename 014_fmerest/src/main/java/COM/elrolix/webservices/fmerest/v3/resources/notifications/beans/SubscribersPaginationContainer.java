/*
 * Builds a marshallable page of Subscriber beans from server subscriber objects. create converts
 * each one with Subscriber.create, keeping iteration order, collects them in a fresh ArrayList and
 * passes that list with totalCount, limit and offset to the PaginationContainer constructor.
 * getItems returns the stored beans through itemObjects, wrapped as "item" elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class SubscribersPaginationContainer extends PaginationContainer<Subscriber>
{
    protected SubscribersPaginationContainer(Collection<Subscriber> items,
                                             long totalCount,
                                             int limit,
                                             int offset)
    {
        super(items, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection. totalCount, limit and offset pass through unchanged.
     */
    public static SubscribersPaginationContainer create(Collection<IFMESubscriber> original,
                                                        long totalCount,
                                                        int limit,
                                                        int offset)
    {
        // Null input yields no container at all, while an empty collection yields a container with
        // zero items.
        if (original == null)
            return null;

        Collection<Subscriber> items = new ArrayList<Subscriber>();

        // Only the converted beans are kept; the source collection is iterated and left as it was.
        for (IFMESubscriber origItem : original)
            items.add(Subscriber.create(origItem));

        return new SubscribersPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Subscriber> getItems()
    {
        return itemObjects();
    }
}
