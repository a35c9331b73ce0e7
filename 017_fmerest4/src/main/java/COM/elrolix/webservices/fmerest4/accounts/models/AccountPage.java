/*
 * Concrete page of account responses that hands the collection, total count, limit and offset
 * unchanged to the generic Page constructor.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class AccountPage extends Page<AccountResponse>
{
    public AccountPage(Collection<AccountResponse> orig, long totalCount, long limit, long offset)
    {
        super(orig, totalCount, limit, offset);
    }
}
