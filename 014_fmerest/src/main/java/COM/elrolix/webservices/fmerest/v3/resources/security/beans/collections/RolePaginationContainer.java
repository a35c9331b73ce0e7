/*
 * Converts a page of user role objects into Role beans and wraps them, with the caller's
 * totalCount, limit and offset, in a PaginationContainer marshaled as "collection". getItems
 * returns them through the inherited itemObjects().
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Role;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps a collection of role objects in a custom marshaller.
 */
@Marshal(name = "collection")
public class RolePaginationContainer extends PaginationContainer<Role> {
    /**
     * Constructor.
     */
    private RolePaginationContainer(Collection<Role> roles,
                                    long totalCount,
                                    int limit,
                                    int offset) {
        super(roles, totalCount, limit, offset);
    }

    /**
     * Creates a container from the given roles, or null if given null.
     */
    public static RolePaginationContainer create(Collection<IFMEUserRole> roles,
                                                 long totalCount,
                                                 int limit,
                                                 int offset) {
        // A null source gives a null container, not an empty one.
        if (roles == null) {
            return null;
        }

        Collection<Role> items = new ArrayList<Role>();
        for (IFMEUserRole origItem : roles) {
            // Role.create returns null for a null element, so a null entry in the source becomes a
            // null item instead of being skipped. Each non-null entry becomes a Role that keeps
            // the source object itself, so changes made through the bean reach that object.
            items.add(Role.create(origItem));
        }

        return new RolePaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Role> getItems() { return itemObjects(); }
}
