/*
 * Immutable service-layer view of an automation, built field by field from the data-access record
 * by fromJdbc so that callers above this layer work with this type instead of the JDBC model.
 */
package COM.elrolix.fmeserver.services.automations;

import COM.elrolix.fmeserver.dataaccess.automations.models.AutomationJdbc;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Automation {
  public final UUID id;
  public final String name;
  public final List<String> tags;
  public final Date dateCreated;
  public final Date dateUpdated;
  public final boolean isEnabled;
  public final String owner;

  public Automation(
      UUID id,
      String name,
      List<String> tags,
      Date dateCreated,
      Date dateUpdated,
      boolean isEnabled,
      String owner) {
    this.id = id;
    this.name = name;
    this.tags = tags;
    this.dateCreated = dateCreated;
    this.dateUpdated = dateUpdated;
    this.isEnabled = isEnabled;
    this.owner = owner;
  }

  /**
   * Copies each field straight across, so the tags list and both Date objects are the same
   * references that the record holds, and a change made through either side shows in both.
   */
  public static Automation fromJdbc(AutomationJdbc automationJdbc) {
    return new Automation(
        automationJdbc.id,
        automationJdbc.name,
        automationJdbc.tags,
        automationJdbc.dateCreated,
        automationJdbc.dateUpdated,
        automationJdbc.isEnabled,
        automationJdbc.owner);
  }
}
