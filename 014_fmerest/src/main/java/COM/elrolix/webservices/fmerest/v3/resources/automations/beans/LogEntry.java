/*
 * Bean for one automation log line. It copies the line number, formatted time and message, and
 * converts the server severity into its own status enum.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogEntry;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "logEntry")
public class LogEntry
{
  /**
   * Mirrors IFMEAutomationLogEntry.Severity one to one; convert must gain a case when either side
   * gains a constant.
   */
  enum StatusType { Inform, Warn, Error, LogAction }

  @ApiModelProperty(value = "Line number", required = true)
  public long line;
  
  @ApiModelProperty(value = "Time stamp", required = true)
  public String time;
  
  @ApiModelProperty(value = "Status", required = true)
  public StatusType status;
  
  @ApiModelProperty(value = "Message", required = true)
  public String message;
  
  /**
   * A null severity makes the switch in convert throw NullPointerException.
   */
  public static LogEntry create(IFMEAutomationLogEntry original)
  {
    LogEntry entry = new LogEntry();
    entry.line = original.getLineNumber();
    entry.time = FMEServerUtils.formatDateOutput(original.getTime());
    entry.status = convert(original.getSeverity());
    entry.message = original.getMessage();
    return entry;
  }
  
  private static StatusType convert(IFMEAutomationLogEntry.Severity severity)
  {
    // The default branch is unreachable while the enums match.
    switch (severity)
    {
      case Inform:
        return StatusType.Inform;
      case Warn:
        return StatusType.Warn;
      case Error:
        return StatusType.Error;
      case LogAction:
        return StatusType.LogAction;
      default:
        throw new IllegalArgumentException();
    }
  }
}
