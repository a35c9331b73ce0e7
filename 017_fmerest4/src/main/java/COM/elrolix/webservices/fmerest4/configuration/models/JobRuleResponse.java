/*
 * Read-only response view of one job route rule, produced from the service-layer JobRule by
 * fromService. Every field is public and final, so the constructor sets each value once. Only the
 * type is translated, into this API's JobRuleType; the other values pass through under the names
 * shown here.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import COM.elrolix.fmeserver.services.configuration.JobRule;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class JobRuleResponse {
    @ApiModelProperty(
        value = "ID of the job route rule",
        required = true
    )
    public final UUID id;

    @ApiModelProperty(
        value = "Type of job route rule",
        required = true
    )
    public final JobRuleType type;

    /**
     * Name is the only field here not documented as required in the API model.
     */
    @ApiModelProperty("Name of job route rule")
    public final String name;

    @ApiModelProperty(
        value = "Job route rule",
        required = true
    )
    public final String rule;

    @ApiModelProperty(
        value = "Queue to route job to",
        required = true
    )
    public final String queue;

    /**
     * Taken from the service rule's orderId; it is the same kind of order identifier that
     * OrderJobRuleRequest carries for each rule.
     */
    @ApiModelProperty(
        value = "Order identifier",
        required = true
    )
    public final long order;

    @ApiModelProperty(
        value = "Indicates if job route rule is enabled",
        required = true
    )
    public final boolean enabled;

    public JobRuleResponse(
        UUID id,
        JobRuleType type,
        String name,
        String rule,
        String queue,
        long order,
        boolean enabled)
    {
        this.id      = id;
        this.type    = type;
        this.name    = name;
        this.rule    = rule;
        this.queue   = queue;
        this.order   = order;
        this.enabled = enabled;
    }

    /**
     * Maps orderId to order and isEnabled to enabled. JobRuleType.fromService throws
     * IllegalArgumentException on a type it does not handle.
     */
    public static JobRuleResponse fromService(JobRule jobRule) {
        return new JobRuleResponse(
            jobRule.id,
            JobRuleType.fromService(jobRule.type),
            jobRule.name,
            jobRule.rule,
            jobRule.queue,
            jobRule.orderId,
            jobRule.isEnabled
            );
    }
}
