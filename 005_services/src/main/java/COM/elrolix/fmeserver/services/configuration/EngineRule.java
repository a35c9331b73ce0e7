/*
 * Immutable service-side view of an engine rule, built from its stored row by toService. Every
 * column is copied across unchanged except the type, which EngineRuleType.toService converts. The
 * constructor stores the queues list reference it is given, so the object holds the same list the
 * row supplied.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleJdbc;

import java.util.List;
import java.util.UUID;

public class EngineRule {

    public final UUID id;
    public final String name;
    public final EngineRuleType type;
    public final String rule;
    public final List<String> queues;
    public final boolean isEnabled;

    public EngineRule(
            UUID id,
            String name,
            EngineRuleType type,
            String rule,
            List<String> queues,
            boolean isEnabled) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rule = rule;
        this.queues = queues;
        this.isEnabled = isEnabled;
    }

    /**
     * A stored type that has no service counterpart makes this throw IllegalArgumentException from
     * EngineRuleType.toService.
     */
    public static EngineRule toService(EngineRuleJdbc engineRuleJdbc) {
        return new EngineRule(
            engineRuleJdbc.id,
            engineRuleJdbc.name,
            EngineRuleType.toService(engineRuleJdbc.type),
            engineRuleJdbc.rule,
            engineRuleJdbc.queues,
            engineRuleJdbc.isEnabled);
    }

}
