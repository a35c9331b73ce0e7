/*
 * Holds the fields of a job rule update in final public fields: name, type, rule text, a single
 * target queue and an enabled flag.
 */
package COM.elrolix.fmeserver.services.configuration;

public class UpdateJobRule {
	public UpdateJobRule(String name, JobRuleType type, String rule, String queue, boolean isEnabled) {
		this.name = name;
		this.type = type;
		this.rule = rule;
		this.queue = queue;
		this.isEnabled = isEnabled;
	}

	final public String name;
	final public JobRuleType type;
	final public String rule;
	final public String queue;
	final public boolean isEnabled;
}
