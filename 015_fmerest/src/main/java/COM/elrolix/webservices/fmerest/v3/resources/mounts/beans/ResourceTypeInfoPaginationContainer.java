/*
 * Wraps a complete collection of resource type descriptions in the shared pagination container,
 * with the total count taken from the collection's size.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "collection")
public class ResourceTypeInfoPaginationContainer extends PaginationContainer<ResourceTypeInfo>
{
    protected ResourceTypeInfoPaginationContainer(Collection<ResourceTypeInfo> orig, long totalCount, int limit, int offset)
    {
        super(orig, totalCount, limit, offset);
    }

    public static ResourceTypeInfoPaginationContainer create(Collection<ResourceTypeInfo> collection)
    {
        // A null collection gives null. Otherwise the total count is the collection's size, and
        // the limit and offset are both -1, parsed from strings and unboxed to int.
        return collection == null ? null : new ResourceTypeInfoPaginationContainer(collection, collection.size(), Integer.valueOf("-1"),
                Integer.valueOf("-1"));
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Items in this results page", required=true)
    public Collection<ResourceTypeInfo> getItems()
    {
        // Items come from the superclass's itemObjects().
        return itemObjects();
    }
}
