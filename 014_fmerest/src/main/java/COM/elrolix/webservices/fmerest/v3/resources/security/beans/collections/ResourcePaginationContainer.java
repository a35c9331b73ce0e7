/*
 * Turns a page of application resource objects into Resource beans and stores them, with the
 * caller's paging figures, in a PaginationContainer marshaled as "collection". create converts
 * each source element in iteration order into a new list. The private constructor then passes that
 * list and the counts to the base class, and getItems reads them back through the inherited
 * itemObjects().
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps a collection of Resource objects in a custom marshaller.
 * This class is wrapped with the elementName 'collection'.
 */
@Marshal(name = "collection")
public class ResourcePaginationContainer extends PaginationContainer<Resource> {
    /**
     * Constructor.
     */
    private ResourcePaginationContainer(Collection<Resource> resources,
                                        long totalCount,
                                        int limit,
                                        int offset) {
        super(resources, totalCount, limit, offset);
    }

    /**
     * Creates a container from the given resources, or null if given null.
     */
    public static ResourcePaginationContainer create(Collection<IFMEApplicationResource> resources,
                                                     long totalCount,
                                                     int limit,
                                                     int offset) {
        // A null collection returns null rather than an empty container; an empty collection gives
        // a container with zero items.
        if (resources == null) {
            return null;
        }

        Collection<Resource> items = new ArrayList<Resource>();
        for (IFMEApplicationResource resource : resources) {
            items.add(Resource.create(resource));
        }

        // The paging values are forwarded unchanged and are not checked against the item count, so
        // 5 resources with totalCount 40, limit 5 and offset 35 give a five-item page that reports
        // 40.
        return new ResourcePaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Resource> getItems() { return itemObjects(); }

}
