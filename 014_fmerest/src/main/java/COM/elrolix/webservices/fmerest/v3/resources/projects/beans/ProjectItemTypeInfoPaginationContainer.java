/*
 * Wraps a collection of item type descriptions in the shared PaginationContainer so it can be
 * returned as a collection. The static generate method is the public way to build one, and
 * getItems returns the stored items.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "collection")
public class ProjectItemTypeInfoPaginationContainer extends PaginationContainer<ProjectItemTypeInfo>
{
	protected ProjectItemTypeInfoPaginationContainer(Collection<ProjectItemTypeInfo> orig, long totalCount, int limit, int offset)
	{
		super(orig, totalCount, limit, offset);
	}

	public static ProjectItemTypeInfoPaginationContainer generate(Collection<ProjectItemTypeInfo> items)
	{
		// A null input yields null, not an empty container.
		if (items == null)
		{
			return null;
		}
		
		// Total count is the collection's size, and limit and offset are both -1. For five items
		// that gives totalCount 5, limit -1 and offset -1.
		return new ProjectItemTypeInfoPaginationContainer(items, items.size(), Integer.valueOf("-1"), Integer.valueOf("-1"));
	}
	
	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<ProjectItemTypeInfo> getItems()
	{
		return itemObjects();
	}
}
