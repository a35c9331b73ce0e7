/*
 * Wraps every given LDAP server object as an LdapServer bean in a PaginationContainer marshaled as
 * "collection". Unlike the other pagination containers here, create takes no paging arguments. It
 * works out the count from the converted list and fixes the limit and offset.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapServer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps a collection of Ldap Server objects in a custom marshaller.
 */
@Marshal(name = "collection")
public class LdapServerPaginationContainer extends PaginationContainer<LdapServer> {
    /**
     * Constructor.
     */
    private LdapServerPaginationContainer(Collection<LdapServer> accounts,
                                          long totalCount,
                                          int limit,
                                          int offset) {
        super(accounts, totalCount, limit, offset);
    }

    /**
     * Creates an unpaged container from the given servers, or null if given null.
     */
    public static LdapServerPaginationContainer create(Collection<IFMELdapServer> servers) {
        // A null source returns null instead of an empty container.
        if (servers == null) {
            return null;
        }

        Collection<LdapServer> items = new ArrayList<LdapServer>();
        for (IFMELdapServer origItem : servers) {
            items.add(LdapServer.create(origItem));
        }

        // The totalCount is the number of converted items, so 3 servers give a totalCount of 3.
        // The limit and offset are both the integer parsed from "-1", which is -1.
        return new LdapServerPaginationContainer(items, items.size(), Integer.valueOf("-1"),
                Integer.valueOf("-1"));
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<LdapServer> getItems() {
        return itemObjects();
    }

}
