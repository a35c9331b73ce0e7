/*
 * Wraps one page of server apps for a paged listing response. The static generate method turns
 * each IFMEServerApp into a ServerAppSummary in iteration order. It passes the page figures
 * unchanged to PaginationContainer, whose stored items getItems then exposes.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class ServerAppPaginationContainer extends PaginationContainer<ServerAppSummary>
{
  protected ServerAppPaginationContainer(Collection<ServerAppSummary> orig, long totalCount, int limit, int offset)
  {
    super(orig, totalCount, limit, offset);
  }

  public static ServerAppPaginationContainer generate(Collection<IFMEServerApp> original, long totalCount, int limit, int offset)
  {
    // A null input gives a null container rather than an empty page, while an empty collection
    // gives a container with no items.
    if ( original == null ) return null;
    Collection<ServerAppSummary> items = new ArrayList<>();
    for ( IFMEServerApp origItem : original )
    {
      items.add(new ServerAppSummary(origItem));
    }

    // The page figures are not checked against the item count here: three apps with totalCount 25,
    // limit 3 and offset 9 make a page of three summaries that reports 25 in total.
    return new ServerAppPaginationContainer(items, totalCount, limit, offset);
  }

  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<ServerAppSummary> getItems()
  {
    return itemObjects();
  }
}
