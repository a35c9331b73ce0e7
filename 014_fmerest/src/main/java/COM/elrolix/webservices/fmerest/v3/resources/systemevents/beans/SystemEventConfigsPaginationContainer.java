/*
 * Builds a page of SystemEventConfig beans: generate turns each IFMESystemEventConfig into a
 * SystemEventConfig, in the source's iteration order, and hands the list with the paging numbers
 * to PaginationContainer. getItems returns the list through itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class SystemEventConfigsPaginationContainer extends PaginationContainer<SystemEventConfig> {

  protected SystemEventConfigsPaginationContainer(Collection<SystemEventConfig> orig, long totalCount, int limit, int offset) {
      super(orig, totalCount, limit, offset);
  }

  public static SystemEventConfigsPaginationContainer generate(Collection<IFMESystemEventConfig> original, long totalCount, int limit, int offset) {
    // Null input yields null, not an empty page, so callers must handle a null container.
    if (original == null) {
      return null;
    }
    Collection<SystemEventConfig> items = new ArrayList();

    for (IFMESystemEventConfig origItem : original) {
      items.add(new SystemEventConfig(origItem));
    }
    // The items come from the whole source collection, not from limit, and totalCount, limit and
    // offset are forwarded unchanged.
    return new SystemEventConfigsPaginationContainer(items, totalCount, limit, offset);
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<SystemEventConfig> getItems() {
    return itemObjects();
  }
}
