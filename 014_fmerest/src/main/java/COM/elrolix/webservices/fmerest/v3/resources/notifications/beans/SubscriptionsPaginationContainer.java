/*
 * Builds one page of subscriptions for a REST response. create turns each API subscription, in
 * iteration order, into the cloaked form from ConstSubscription.cloaked. It then hands that list
 * and the paging numbers, unchanged, to PaginationContainer, and getItems exposes the items under
 * the wrapped "item" element.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class SubscriptionsPaginationContainer extends PaginationContainer<ConstSubscription>
{
    protected SubscriptionsPaginationContainer(Collection<ConstSubscription> orig,
                                               long totalCount,
                                               int limit,
                                               int offset)
    {
        super(orig, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection; an empty one gives a page with no items. totalCount,
     * limit and offset are not checked against the number of items. An FMEServerException from
     * cloaking any one item aborts the whole page.
     */
    public static SubscriptionsPaginationContainer create(CoreConnection coreConn,
                                                          TempStoreManager storeman,
                                                          NotifierConnection conn,
                                                          Collection<IFMESubscription> original,
                                                          long totalCount,
                                                          int limit,
                                                          int offset) throws FMEServerException
    {
        if (original == null)
            return null;

        Collection<ConstSubscription> items = new ArrayList<ConstSubscription>();

        for (IFMESubscription origItem : original)
        {
            items.add(ConstSubscription.cloaked(coreConn, storeman, conn, origItem));
        }

        return new SubscriptionsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<ConstSubscription> getItems()
    {
        return itemObjects();
    }
}
