/*
 * Pages of automations returned as a "collection". The factory converts each server automation
 * into an AutomationWithId bean and passes the paging numbers to PaginationContainer. The paging
 * values are supplied by the caller and are not checked against the page contents.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class AutomationsPaginationContainer extends PaginationContainer<Automation.AutomationWithId>
{
  /**
   * Private so instances come only from create, which does the conversion.
   */
  private AutomationsPaginationContainer(Collection<Automation.AutomationWithId> items, long totalCount, int limit, int offset)
  {
    super(items, totalCount, limit, offset);
  }
  
  /**
   * totalCount is the overall number of matches and is independent of automations.size(). For
   * example, 20 automations with totalCount 135, limit 20 and offset 40 describe the third page of
   * 135.
   */
  public static AutomationsPaginationContainer create(Collection<IFMEAutomation> automations, int totalCount, int limit, int offset)
  {
    Collection<Automation.AutomationWithId> items = new ArrayList<>();

    for (IFMEAutomation automation : automations)
    {
      // Order follows the iteration order of the given collection.
      items.add(Automation.AutomationWithId.createWithId(automation));
    }
    
    return new AutomationsPaginationContainer(items, totalCount, limit, offset);
  }

  /**
   * Items are marshaled inside a wrapper, each under an "item" element, as set by the
   * CollectionWrapped dialect.
   */
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<Automation.AutomationWithId> getItems()
  {
    return itemObjects();
  }
}
