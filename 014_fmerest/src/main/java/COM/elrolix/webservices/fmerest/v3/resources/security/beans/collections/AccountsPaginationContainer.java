/*
 * Converts a page of user account objects into Account beans and holds them, with the paging
 * figures, in a PaginationContainer marshaled as "collection". Only the static create builds one:
 * it maps each source account in iteration order, then passes that list with the caller's
 * totalCount, limit and offset to the base class. getItems reads the list back through the
 * inherited itemObjects().
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Account;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps a collection of account objects in a custom marshaller.
 */
@Marshal(name = "collection")
public class AccountsPaginationContainer extends PaginationContainer<Account> {
    /**
     * Constructor.
     */
    private AccountsPaginationContainer(Collection<Account> accounts,
                                        long totalCount,
                                        int limit,
                                        int offset) {
        super(accounts, totalCount, limit, offset);
    }

    /**
     * Creates a container from the given accounts, or null if given null.
     */
    public static AccountsPaginationContainer create(Collection<IFMEUserAccount> accounts,
                                                     long totalCount,
                                                     int limit,
                                                     int offset) {
        // A null source gives a null container, not an empty one, so callers must check for null;
        // an empty source still gives a container with no items.
        if (accounts == null) {
            return null;
        }

        Collection<Account> items = new ArrayList<Account>();
        for (IFMEUserAccount origItem : accounts) {
            items.add(Account.create(origItem));
        }

        // The paging values are passed on as given and are not compared with the item count, so 2
        // accounts with totalCount 25, limit 2 and offset 10 give a two-item page that reports 25
        // in total.
        return new AccountsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Account> getItems() { return itemObjects(); }

}
