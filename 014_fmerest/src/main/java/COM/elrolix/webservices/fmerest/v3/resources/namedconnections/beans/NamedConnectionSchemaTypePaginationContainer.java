/*
 * Builds a marshallable page of type beans from a collection of plain type strings. Each string is
 * converted in iteration order, and the result is exposed through getItems under item child
 * elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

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
public class NamedConnectionSchemaTypePaginationContainer extends PaginationContainer<NamedConnectionSchemaType> {
	protected NamedConnectionSchemaTypePaginationContainer(Collection<NamedConnectionSchemaType> list, long totalCount,
			int limit, int offset) {
		super(list, totalCount, limit, offset);
	}

	/**
	 * A null collection yields null. A null string inside the collection becomes a null entry,
	 * because the type bean's create maps null to null, yet it still counts toward totalCount.
	 * Limit and offset are both passed as -1.
	 */
	public static NamedConnectionSchemaTypePaginationContainer create(Collection<String> original) {
		if (original == null) {
			return null;
		}

		Collection<NamedConnectionSchemaType> items = new ArrayList<NamedConnectionSchemaType>();
		for (String origItem : original) {
			items.add(NamedConnectionSchemaType.create(origItem));
		}
		return new NamedConnectionSchemaTypePaginationContainer(items, items.size(), Integer.valueOf("-1"),
				Integer.valueOf("-1"));
	}

	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<NamedConnectionSchemaType> getItems() {
		return itemObjects();
	}
}
