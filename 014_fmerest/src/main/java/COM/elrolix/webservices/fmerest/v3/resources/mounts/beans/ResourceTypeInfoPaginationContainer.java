/*
 * Wraps every shared-resource type in one unpaginated "collection". create converts each type with
 * ResourceTypeInfo.create. The total count is set to the number of converted items, and the limit
 * and offset are both set to -1. getItems exposes the stored beans as wrapped "item" elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class ResourceTypeInfoPaginationContainer extends PaginationContainer<ResourceTypeInfo> {

	protected ResourceTypeInfoPaginationContainer(Collection<ResourceTypeInfo> orig, long totalCount, int limit, int offset) {
		super(orig, totalCount, limit, offset);
	}

	public static ResourceTypeInfoPaginationContainer create(Collection<IFMESharedResourceType> collection) {
		if (collection == null)
			return null;
		Collection<ResourceTypeInfo> items = new ArrayList<>();
		for (IFMESharedResourceType origItem : collection) {
			ResourceTypeInfo type = ResourceTypeInfo.create(origItem);
			items.add(type);
		}
		// The total equals items.size(), so a null element in the input, which becomes a null
		// entry, still counts. For example, three input types give a total of 3 with limit -1 and
		// offset -1.
		return new ResourceTypeInfoPaginationContainer(items, items.size(), Integer.valueOf("-1"), Integer.valueOf("-1"));
	}
	
	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<ResourceTypeInfo> getItems() {
		return itemObjects();
	}
}
