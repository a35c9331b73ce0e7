/*
 * Packages a collection of Resource beans as one pagination result, marshalled under the name
 * collection, with its items exposed through getItems.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "collection")
public class ResourcePaginationContainer extends PaginationContainer<Resource>
{
  private
      ResourcePaginationContainer(Collection<Resource> resources,
                                  long totalCount,
                                  int limit,
                                  int offset)
  {
    super(resources, totalCount, limit, offset);
  }

  public static
      ResourcePaginationContainer
      create(Collection<Resource> resources)
  {
    // Returns null for a null collection. Otherwise totalCount is the collection size, and limit
    // and offset are both -1, parsed by Integer.valueOf and unboxed to int. For example, five
    // resources give totalCount 5, limit -1 and offset -1.
    return (resources == null) ? null
                              : new ResourcePaginationContainer(resources,
                                                                resources
                                                                    .size(),
                                                                Integer
                                                                    .valueOf("-1"),
                                                                Integer
                                                                    .valueOf("-1"));
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public
      Collection<Resource>
      getItems()
  {
    // itemObjects comes from PaginationContainer, and each entry is wrapped in an item element
    // when marshalled.
    return itemObjects();
  }

}
