/*
 * Holds one job rule with its id, name, JobRuleType, rule text, enabled flag and an ordering
 * number. Unlike InsertJobRuleJdbc, it has a single queue name and no tag id.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

import java.util.UUID;

public class JobRuleJdbc {

  public final UUID id;
  public final String name;
  public final JobRuleType type;
  public final String rule;
  public final String queue;

  public final long orderId;
  public final boolean isEnabled;

  public JobRuleJdbc(UUID id,
      String name,
      JobRuleType type,
      String rule,
      String queue,
      long order,
      boolean enabled) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.rule = rule;
    this.queue = queue;
    // The constructor's order argument is stored under the field name orderId.
    orderId = order;
    isEnabled = enabled;
  }
}
