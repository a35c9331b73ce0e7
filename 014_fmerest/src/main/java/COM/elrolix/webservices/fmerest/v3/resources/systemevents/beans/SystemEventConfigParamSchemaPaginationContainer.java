/*
 * Builds a page of parameter-schema beans: generate wraps each
 * IFMESystemEventConfigParameterSchema in a SystemEventConfigParamSchema and passes the list, with
 * the paging numbers, to PaginationContainer. getItems reads the wrapped items back through
 * itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.event.IFMESystemEventConfigParameterSchema;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class SystemEventConfigParamSchemaPaginationContainer extends PaginationContainer<SystemEventConfigParamSchema> {

  /**
   * Protected, so code outside this package and its subclasses must go through generate.
   */
  protected SystemEventConfigParamSchemaPaginationContainer(Collection<SystemEventConfigParamSchema> orig, long totalCount, int limit, int offset) {
      super(orig, totalCount, limit, offset);
  }

  public static SystemEventConfigParamSchemaPaginationContainer generate(Collection<IFMESystemEventConfigParameterSchema> original, long totalCount, int limit, int offset) {
    // A null source gives a null container, not an empty one, while an empty source gives a
    // container with no items.
    if (original == null) {
      return null;
    }
    Collection<SystemEventConfigParamSchema> items = new ArrayList();

    for (IFMESystemEventConfigParameterSchema origItem : original) {
      items.add(new SystemEventConfigParamSchema(origItem));
    }
    // totalCount, limit and offset pass through unchanged: with 3 schemas, totalCount 40, limit 3
    // and offset 9, the container gets three items while totalCount stays 40.
    return new SystemEventConfigParamSchemaPaginationContainer(items, totalCount, limit, offset);
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<SystemEventConfigParamSchema> getItems() {
    return itemObjects();
  }
}
