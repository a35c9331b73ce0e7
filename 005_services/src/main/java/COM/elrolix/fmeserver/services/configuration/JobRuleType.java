/*
 * Service-side job rule kinds, mirrored one-to-one with the data-access JobRuleType. toService
 * converts a stored value in and fromService converts back out, each by switching on the constant.
 * A constant present in only one enum reaches a default branch and throws IllegalArgumentException
 * during conversion.
 */
package COM.elrolix.fmeserver.services.configuration;

public enum JobRuleType {
    REPOSITORY, METRICS;

    public static JobRuleType toService(
            COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType jobRuleType) {
        switch (jobRuleType) {
            case REPOSITORY: return REPOSITORY;
            case METRICS: return METRICS;
            default: throw new IllegalArgumentException(String.valueOf(jobRuleType));
        }
    }

    public COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType fromService() {
        switch (this) {
            case REPOSITORY: return COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType.REPOSITORY;
            case METRICS: return COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType.METRICS;
            default: throw new IllegalArgumentException(this.toString());
        }
    }
}
