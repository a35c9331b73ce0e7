/*
 * Read-only response view of one engine assignment rule, built from the service-layer EngineRule
 * by fromService. Every field is public and final, so the constructor sets each value once and the
 * object is serialized as is. Only the rule type is translated, into this API's EngineRuleType;
 * the other values pass through unchanged.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import COM.elrolix.fmeserver.services.configuration.EngineRule;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;

public class EngineRuleResponse {
    @ApiModelProperty(
        value = "ID of the engine assignment rule",
        required = true
    )
    public final UUID id;

    @ApiModelProperty(
        value = "Type of engine assignment rule",
        required = true
    )
    public final EngineRuleType type;

    @ApiModelProperty(
        value = "Name of engine assignment rule",
        required = true
    )
    public final String name;

    @ApiModelProperty(
        value = "Engine assignment rule",
        required = true
    )
    public final String rule;

    @ApiModelProperty(
        value = "Queues to assign engines to",
        required = true
    )
    public final List<String> queues;

    @ApiModelProperty(
        value = "Indicates if engine assignment rule is enabled",
        required = true
    )
    public final boolean enabled;

    public EngineRuleResponse(
        UUID id,
        EngineRuleType type,
        String name,
        String rule,
        List<String> queues,
        boolean enabled)
    {
        this.id      = id;
        this.type    = type;
        this.name    = name;
        this.rule    = rule;
        this.queues  = queues;
        this.enabled = enabled;
    }

    /**
     * Copies the service rule's fields in constructor order, mapping isEnabled to enabled and
     * converting the type through EngineRuleType.fromService, which throws
     * IllegalArgumentException for a type it has no case for. The queues field ends up holding the
     * same list object the service rule holds.
     */
    public static EngineRuleResponse fromService(EngineRule engineRule) {
        return new EngineRuleResponse(
            engineRule.id,
            EngineRuleType.fromService(engineRule.type),
            engineRule.name,
            engineRule.rule,
            engineRule.queues,
            engineRule.isEnabled);
    }
}
