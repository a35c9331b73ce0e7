/*
 * Holds one engine rule: its id, name, EngineRuleType, rule text, enabled flag and a list of queue
 * names.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EngineRuleJdbc {

  public final UUID id;
  public final String name;
  public final EngineRuleType type;
  public final String rule;
  public final List<String> queues = new ArrayList<>();
  public final boolean isEnabled;

  public EngineRuleJdbc(
      UUID id, String name, EngineRuleType type, String rule, List<String> queues, boolean enabled) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.rule = rule;
    // Copies the given queue names into this object's own list, so later changes to the caller's
    // list do not show here; a null list throws NullPointerException.
    this.queues.addAll(queues);
    isEnabled = enabled;
  }
}
