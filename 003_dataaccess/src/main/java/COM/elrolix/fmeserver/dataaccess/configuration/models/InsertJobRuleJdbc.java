/*
 * Carries the values for inserting one job rule: its id, name, JobRuleType, rule text, a numeric
 * tag id and an enabled flag, all set once in the constructor.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

import java.util.UUID;

public class InsertJobRuleJdbc {

  public final UUID id;
  public final String name;
  public final JobRuleType type;
  public final String rule;
  public final long tagId;
  public final boolean isEnabled;

  public InsertJobRuleJdbc(
      UUID id,
      String name,
      JobRuleType type,
      String rule,
      long tagId,
      boolean enabled) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.rule = rule;
    this.tagId = tagId;
    isEnabled = enabled;
  }
}
