/*
 * Turns a collection of server queue node infos into one marshaled collection. generate maps each
 * element through the public QueueNodeInfo constructor and passes the list to PaginationContainer.
 * getItems exposes the list with each element wrapped in an item child.
 */
package COM.elrolix.webservices.fmerest.v3.resources.management.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class QueueNodeInfoPaginationContainer extends PaginationContainer<QueueNodeInfo> {

  /**
   * Only for creation with generate(...)
   */
  private QueueNodeInfoPaginationContainer(Collection<QueueNodeInfo> orig, long totalCount, int limit, int offset) {
    super(orig, totalCount, limit, offset);
  }

  /**
   * Utility to  initialize pagination container with items
   */
  public static QueueNodeInfoPaginationContainer generate(Collection<IFMEQueueNodeInfo> original) {
    // Null input returns null. An empty collection still yields a container, with zero items and a
    // total of 0.
    if (original == null) {
      return null;
    }
    Collection<QueueNodeInfo> items = new ArrayList<QueueNodeInfo>();
    for (IFMEQueueNodeInfo origItem : original) {
      items.add(new QueueNodeInfo(origItem));
    }
    // The total count is the list size, so two queue nodes give totalCount 2. Limit and offset are
    // fixed at -1 however many items there are.
    return new QueueNodeInfoPaginationContainer(items, items.size(),
        Integer.valueOf("-1"), Integer.valueOf("-1"));
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<QueueNodeInfo> getItems() {
    return itemObjects();
  }
}
