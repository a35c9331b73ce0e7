/*
 * Turns server event identifiers into beans carrying a formatted time stamp and the event id as
 * text.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationEventId;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

@Marshal(name = "event")
public class Event
{
  @ApiModelProperty(value = "Time stamp", required = true)
  public String time;

  @ApiModelProperty(value = "Event ID", required = true)
  public String eventId;
  
  public static List<Event> createList(List<IFMEAutomationEventId> original)
  {
    // One bean per source entry, in the same order; an empty list yields an empty list.
    return original.stream().<Event>map(it ->
    {
      Event event = new Event();
      event.time = FMEServerUtils.formatDateOutput(it.getTime());
      event.eventId = it.getEventId().toString();
      return event;
    }).collect(Collectors.toList());
  }

}
