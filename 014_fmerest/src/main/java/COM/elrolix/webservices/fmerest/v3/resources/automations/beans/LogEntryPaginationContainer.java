/*
 * One page of automation log entries returned as a "collection". Entries are converted with
 * LogEntry.create, and the total comes from the log itself, while limit and offset are passed
 * through from the caller.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomationLog;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@Marshal(name = "collection")
public class LogEntryPaginationContainer extends PaginationContainer<LogEntry>
{
  private LogEntryPaginationContainer(Collection<LogEntry> items, long totalCount, int limit, int offset)
  {
    super(items, totalCount, limit, offset);
  }

  /**
   * totalCount is read from the log, not from items.size(). A log returning 25 entries with total
   * 400, limit 25 and offset 50 is page three of 400.
   */
  public static LogEntryPaginationContainer create(IFMEAutomationLog original, int limit, int offset)
  {
    List<LogEntry> items = original.getEntries().stream().map(LogEntry::create).collect(Collectors.toList());
    long totalCount = original.getTotalCount();
    return new LogEntryPaginationContainer(items, totalCount, limit, offset);
  }
  
  /**
   * Each entry is marshaled under an "item" child inside the wrapper.
   */
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<LogEntry> getItems()
  {
    return itemObjects();
  }

}
