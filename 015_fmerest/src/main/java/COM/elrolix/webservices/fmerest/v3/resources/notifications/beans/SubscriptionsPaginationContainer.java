package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One page of subscriptions. Every item is cloaked before it is marshaled.
 */
@Marshal(name = "collection")
public class SubscriptionsPaginationContainer extends PaginationContainer<ConstSubscription>
{

    /**
     * Creates an object model wrapper.
     *
     * @param items the subscriptions carrying paged representations being wrapped
     */
    protected SubscriptionsPaginationContainer(
        Collection<ConstSubscription> items, long totalCount, int limit, int offset)
    {
        // totalCount is the size before pagination, not the number of items on this page.
        super(items, totalCount, limit, offset);
    }


    /**
     * Wraps a collection of Subscriptions in a pagination container.
     * Returns null if the argument is null.
     *
     * The original collection must already have been paginated and the totalSize information
     * must be known.
     * The subscription objects are cloaked here, so no 'secret' information is leaked
     * in the JSON.
     *
     * @param coreConn the current connection to core,
     *            used to retrieve pub param information for a subscription
     * @param storeman the temporary storage manager that caches and retrieves blobs
     * @param conn the notifier connection
     * @param original the original page of subscriptions
     * @param totalCount the total number of subscriptions in collection pre pagination
     * @param limit the limit passed in to paginate, which is the maximum number of rows returned in the collection
     * @param offset the offset used to retrieve the page collection passed in
     * @return the constructed wrapper, or null
     * @throws FMEServerException if an error occurs cloaking a subscription
     */
    public static SubscriptionsPaginationContainer create(CoreConnection coreConn, TTLTempStoreManager storeman,
        NotifierConnection conn, Collection<IFMESubscription> original, long totalCount, int limit, int offset)
        throws FMEServerException
    {
        // A null page gives a null container. An empty page gives an empty container.
        if (original == null)
        {
            return null;
        }

        Collection<ConstSubscription> items = new ArrayList<ConstSubscription>();
        for (IFMESubscription origItem : original)
        {
            // Keeps the page's order. A cloaking failure on any item aborts the whole page with
            // the exception.
            items.add(ConstSubscription.cloaked(coreConn, storeman, conn, origItem));
        }
        return new SubscriptionsPaginationContainer(items, totalCount, limit, offset);
    }


    /**
     * Returns a list of optionally paginated object models.
     *
     * @return a list of optionally paginated object models.
     */
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<ConstSubscription> getItems()
    {
        // Returns the cloaked items built in create.
        return itemObjects();
    }

}
