/*
 * Carries the fields of an engine rule update and builds the storage row for it once the rule's id
 * is known; the id is not held here but is passed to fromService.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleJdbc;

import java.util.List;
import java.util.UUID;

public class UpdateEngineRule {

	public UpdateEngineRule(String name, EngineRuleType type, String rule, List<String> queues, boolean isEnabled) {
		this.name = name;
		this.type = type;
		this.rule = rule;
		this.queues = queues;
		this.isEnabled = isEnabled;
	}

	public EngineRuleJdbc fromService(UUID ruleId) {
		// The rule type is converted through its own fromService.
		return new EngineRuleJdbc(ruleId, name, type.fromService(), rule,
				queues, isEnabled);
	}

	final public String name;
	final public EngineRuleType type;
	final public String rule;
	final public List<String> queues;
	final public boolean isEnabled;
}
