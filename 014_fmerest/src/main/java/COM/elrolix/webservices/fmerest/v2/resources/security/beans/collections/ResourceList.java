/*
 * Presents application resources as a marshalled "resources" collection of Resource beans,
 * optionally limited to one category. The category filter is fixed when the list is made.
 * meetsCriteria compares the filter with each raw resource's category, and form wraps each
 * resource with the stored connection.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;

import java.util.List;

@Marshal(name = "resources")
@Wrapped(child = "resource", dialect = SyntaxDialect.CollectionWrapped)
public class ResourceList extends FilteredCollection<Resource, IFMEApplicationResource> {
    /**
     * A null value means no filtering.
     */
    private final String category;
    private final CoreConnection security;

    /**
     * Delegates with a null filter, so every resource meets the criteria.
     */
    private ResourceList(CoreConnection security, List<IFMEApplicationResource> resources) {
        this(security, null, resources);
    }

    private ResourceList(CoreConnection security, String sCategoryFilter, List<IFMEApplicationResource> resources) {
        super(resources);

        this.security = security;
        this.category = sCategoryFilter;
    }

    /**
     * Neither factory checks the list for null.
     */
    public static ResourceList create(CoreConnection security, List<IFMEApplicationResource> resources) {
        return new ResourceList(security, resources);
    }

    public static ResourceList create(CoreConnection security, String sCategoryFilter,
            List<IFMEApplicationResource> resources) {
        return new ResourceList(security, sCategoryFilter, resources);
    }

    @Override
    protected Resource form(IFMEApplicationResource object) {
        return Resource.wrap(security, object);
    }

    @Override
    protected boolean meetsCriteria(IFMEApplicationResource search) {
        // The match is exact and case-sensitive. With filter "A", a resource whose category is "a"
        // or null fails; with a null filter every resource passes.
        return category == null || category.equals(search.getCategory());
    }
}
