/*
 * Presents a list of server user accounts as Account beans for marshaling. Each getAccounts call
 * builds a new FilteredCollection over the same list, and its form method wraps each element in a
 * new Account.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Account;

import java.util.Collection;
import java.util.List;

public class Accounts {

	private final List<IFMEUserAccount> accounts;

	public Accounts( List<IFMEUserAccount> accounts) {
		super();
		this.accounts = accounts;
	}

	@Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<Account> getAccounts() {
		return new FilteredCollection<Account, IFMEUserAccount>(accounts) {
			@Override
			protected Account form(IFMEUserAccount object) {
				return new Account(object);
			}
		};
	}
}
