/*
 * Caller input for creating a job rule; it carries neither an id nor an order value. fromService
 * builds the insert row from it, taking the generated rule id and the tag id resolved from the
 * queue name, so the row holds the tag id instead of the queue string. The type is converted to
 * the data-access enum.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.dataaccess.configuration.models.InsertJobRuleJdbc;

import java.util.UUID;

public class InsertJobRule {

    public final String name;
    public final JobRuleType type;
    public final String rule;
    public final String queue;
    public final boolean isEnabled;

    public InsertJobRule(
            String name,
            JobRuleType type,
            String rule,
            String queue,
            boolean isEnabled) {
        this.name = name;
        this.type = type;
        this.rule = rule;
        this.queue = queue;
        this.isEnabled = isEnabled;
    }

    public InsertJobRuleJdbc fromService(UUID id, long tagId) {
        return new InsertJobRuleJdbc(
            id,
            name,
            type.fromService(),
            rule,
            tagId,
            isEnabled);
    }

}
