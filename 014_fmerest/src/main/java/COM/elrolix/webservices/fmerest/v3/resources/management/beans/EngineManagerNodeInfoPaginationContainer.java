/*
 * Turns a collection of server engine manager node infos into one marshaled collection. generate
 * converts each element to an EngineManagerNodeInfo and hands the list to PaginationContainer,
 * with the total count set to the list size. getItems then exposes those items, each wrapped in an
 * item child.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class EngineManagerNodeInfoPaginationContainer extends PaginationContainer<EngineManagerNodeInfo> {

  /**
   * Only for creation with generate(...)
   */
  private EngineManagerNodeInfoPaginationContainer(Collection<EngineManagerNodeInfo> orig, long totalCount, int limit, int offset) {
    super(orig, totalCount, limit, offset);
  }

  /**
   * Utility to  initialize pagination container with items
   */
  public static EngineManagerNodeInfoPaginationContainer generate(Collection<IFMEEngineManagerNodeInfo> original) {
    // A null input gives a null container, not an empty one. An empty input gives a container with
    // no items and a total count of 0.
    if (original == null) {
      return null;
    }
    Collection<EngineManagerNodeInfo> items = new ArrayList<EngineManagerNodeInfo>();
    for (IFMEEngineManagerNodeInfo origItem : original) {
      items.add(new EngineManagerNodeInfo(origItem));
    }
    // The total always equals the item count, so four nodes give totalCount 4. Limit and offset
    // are both -1 whatever the input.
    return new EngineManagerNodeInfoPaginationContainer(items, items.size(),
        Integer.valueOf("-1"), Integer.valueOf("-1"));
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<EngineManagerNodeInfo> getItems() {
    return itemObjects();
  }
}
