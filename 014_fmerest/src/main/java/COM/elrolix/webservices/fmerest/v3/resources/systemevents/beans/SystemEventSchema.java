/*
 * Read-only bean for a system event message schema. The constructor copies the name and topic,
 * converts each IFMESystemEventMessageSchemaProp to a SystemEventMessageSchemaProp and sorts the
 * result by property name. The getters then expose those values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchema;
import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchemaProp;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

@Marshal(name = "systemeventschema")
public class SystemEventSchema {

  private String name_;
  private String topic_;
  private List<SystemEventMessageSchemaProp> messageSchemaProps_;

  public SystemEventSchema(IFMESystemEventMessageSchema config) {
    name_ = config.getName();
    topic_ = config.getTopic();
    messageSchemaProps_ = new ArrayList();
    for (IFMESystemEventMessageSchemaProp prop : config.getMessageSchemaProps()) {
      messageSchemaProps_.add(new SystemEventMessageSchemaProp(prop.getName(), prop.getDescription()));
    }
    // Sorts by name with String.compareTo, so a null name throws NullPointerException. For
    // example, "zeta" and "alpha" come out as "alpha", "zeta", and because List.sort is stable,
    // duplicate names keep their source order.
    messageSchemaProps_.sort(Comparator.comparing(SystemEventMessageSchemaProp::getName));
  }

  @ApiModelProperty(value = "Name of the configuration.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Topic of the configuration.", required = true)
  public String getTopic() {
    return topic_;
  }

  @ApiModelProperty(value = "Configuration message schema.", required = true)
  public Collection<SystemEventMessageSchemaProp> getMessageSchema() {
    return messageSchemaProps_;
  }
}
