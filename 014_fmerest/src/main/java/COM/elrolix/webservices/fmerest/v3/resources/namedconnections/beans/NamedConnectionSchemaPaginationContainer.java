/*
 * Converts a collection of server-side named connection schemas into a marshallable page of REST
 * schema beans. It makes one bean per input element, in iteration order, and exposes them through
 * getItems for the collection wrapper.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Basically a typesafe collection wrapper to provide Wrapped annotations.
 */
@Marshal(name = "collection")
public class NamedConnectionSchemaPaginationContainer extends PaginationContainer<NamedConnectionSchema> {
	protected NamedConnectionSchemaPaginationContainer(Collection<NamedConnectionSchema> list, long totalCount,
			int limit, int offset) {
		super(list, totalCount, limit, offset);
	}

	/**
	 * Returns null for a null input rather than an empty page. The total count is the number of
	 * converted items, and both limit and offset are passed to the superclass as -1. For three
	 * schemas the page holds three items with totalCount 3.
	 */
	public static NamedConnectionSchemaPaginationContainer create(Collection<IFMENamedConnectionSchema> original) {
		if (original == null) {
			return null;
		}

		Collection<NamedConnectionSchema> items = new ArrayList<NamedConnectionSchema>();
		for (IFMENamedConnectionSchema origItem : original) {
			items.add(NamedConnectionSchema.create(origItem));
		}
		return new NamedConnectionSchemaPaginationContainer(items, items.size(), Integer.valueOf("-1"),
				Integer.valueOf("-1"));
	}

	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<NamedConnectionSchema> getItems() {
		return itemObjects();
	}
}
