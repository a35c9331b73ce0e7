/*
 * API-side job rule type whose lower-case constants map one to one onto the service enum's
 * REPOSITORY and METRICS through two static switch conversions.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

public enum JobRuleType {
    repository,
    metrics;

    public static JobRuleType fromService(COM.elrolix.fmeserver.services.configuration.JobRuleType type) {
        switch(type) {
            case REPOSITORY: return repository;
            case METRICS: return metrics;
            default: throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public static COM.elrolix.fmeserver.services.configuration.JobRuleType
        toService(JobRuleType type)
    {
        switch(type) {
            case repository: return COM.elrolix.fmeserver.services.configuration.JobRuleType.REPOSITORY;
            case metrics: return COM.elrolix.fmeserver.services.configuration.JobRuleType.METRICS;
            // Reached only if this enum has a constant the switch lacks; a null argument already
            // throws NullPointerException at the switch.
            default: throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
