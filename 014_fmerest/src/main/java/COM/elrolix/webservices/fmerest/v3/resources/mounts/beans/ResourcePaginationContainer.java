/*
 * Builds one page of resource beans for marshaling as a "collection". create converts each shared
 * resource with Resource.create and passes the total count, limit and offset unchanged to
 * PaginationContainer. getItems exposes the stored beans as wrapped "item" elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class ResourcePaginationContainer extends PaginationContainer<Resource> {

	protected ResourcePaginationContainer(Collection<Resource> orig, long totalCount, int limit, int offset) {

		super(orig, totalCount, limit, offset);
	}

	/**
	 * A null element in the input becomes a null entry in the page, since Resource.create returns
	 * null for it. numResources is the caller's total count and is never checked against the page
	 * size.
	 */
	public static ResourcePaginationContainer create(Collection<IFMESharedResource> resources, long numResources, int limit, int offset) {
		if (resources == null)
			return null;
		Collection<Resource> items = new ArrayList<>();
		for (IFMESharedResource origItem : resources) {
			Resource res = Resource.create(origItem);
			items.add(res);
		}
		return new ResourcePaginationContainer(items, numResources, limit, offset);
	}

	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<Resource> getItems() {
		return itemObjects();
	}
}
