/*
 * Presents a list of server user accounts as a marshalled "accounts" collection, with one
 * "account" child per entry, whose elements are Account beans built from the raw accounts by form.
 * create returns null for a null list rather than an empty collection.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Account;

import java.util.List;

@Marshal(name = "accounts")
@Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
public class AccountsList extends FilteredCollection<Account, IFMEUserAccount> {
    private AccountsList(List<IFMEUserAccount> accounts) {
        super(accounts);
    }

    public static AccountsList create(List<IFMEUserAccount> accounts) {
        return (accounts == null) ? null : new AccountsList(accounts);
    }

    @Override
    protected Account form(IFMEUserAccount object) {
        return Account.create(object);
    }
}
