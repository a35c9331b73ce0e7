/*
 * Read model of a stored job rule, built from a JobRuleJdbc row by toService. Every column is
 * copied unchanged except the type, which JobRuleType.toService converts. Unlike the insert input,
 * it holds the queue as a name string and carries an orderId, which JobRuleService.updateOrderId
 * rewrites.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleJdbc;

import java.util.UUID;

public class JobRule {

    public final UUID id;
    public final String name;
    public final JobRuleType type;
    public final String rule;
    public final String queue;
    public final long orderId;
    public final boolean isEnabled;

    public JobRule(
            UUID id,
            String name,
            JobRuleType type,
            String rule,
            String queue,
            long orderId,
            boolean isEnabled) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rule = rule;
        this.queue = queue;
        this.orderId = orderId;
        this.isEnabled = isEnabled;
    }

    /**
     * A stored type with no service counterpart makes this throw IllegalArgumentException.
     */
    public static JobRule toService(JobRuleJdbc jobRuleJdbc) {
        return new JobRule(
            jobRuleJdbc.id,
            jobRuleJdbc.name,
            JobRuleType.toService(jobRuleJdbc.type),
            jobRuleJdbc.rule,
            jobRuleJdbc.queue,
            jobRuleJdbc.orderId,
            jobRuleJdbc.isEnabled);
    }

}
