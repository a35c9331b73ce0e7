/*
 * Builds a page of SystemEventSchema beans: generate converts each IFMESystemEventMessageSchema,
 * which sorts its message properties by name, and hands the list with the paging numbers to
 * PaginationContainer. getItems returns the items through itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchema;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class SystemEventSchemaPaginationContainer extends PaginationContainer<SystemEventSchema> {

  protected SystemEventSchemaPaginationContainer(Collection<SystemEventSchema> orig, long totalCount, int limit, int offset) {
      super(orig, totalCount, limit, offset);
  }

  public static SystemEventSchemaPaginationContainer generate(Collection<IFMESystemEventMessageSchema> original, long totalCount, int limit, int offset) {
    // Null input gives null, not an empty page.
    if (original == null) {
      return null;
    }
    Collection<SystemEventSchema> items = new ArrayList();

    // Items keep the iteration order of the source collection; only each schema's own properties
    // are sorted.
    for (IFMESystemEventMessageSchema origItem : original) {
      items.add(new SystemEventSchema(origItem));
    }
    return new SystemEventSchemaPaginationContainer(items, totalCount, limit, offset);
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<SystemEventSchema> getItems() {
    // Reads the items back from PaginationContainer, not from a field of this class.
    return itemObjects();
  }
}
