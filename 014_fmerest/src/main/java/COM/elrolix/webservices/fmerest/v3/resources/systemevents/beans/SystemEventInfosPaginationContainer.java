/*
 * Builds a page of SystemEventInfo beans: generate wraps each IFMESystemEventInfo and passes the
 * list and the paging numbers to PaginationContainer. getItems returns the wrapped items through
 * itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.event.IFMESystemEventInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class SystemEventInfosPaginationContainer extends PaginationContainer<SystemEventInfo> {

  protected SystemEventInfosPaginationContainer(Collection<SystemEventInfo> orig, long totalCount, int limit, int offset) {
      super(orig, totalCount, limit, offset);
  }

  public static SystemEventInfosPaginationContainer generate(Collection<IFMESystemEventInfo> original, long totalCount, int limit, int offset) {
    // A null source returns null instead of an empty page.
    if (original == null) {
      return null;
    }
    Collection<SystemEventInfo> items = new ArrayList();

    for (IFMESystemEventInfo origItem : original) {
      items.add(new SystemEventInfo(origItem));
    }
    // This method does not trim the source by limit or offset: it converts every element and
    // forwards both values, along with totalCount, to the superclass.
    return new SystemEventInfosPaginationContainer(items, totalCount, limit, offset);
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<SystemEventInfo> getItems() {
    return itemObjects();
  }
}
