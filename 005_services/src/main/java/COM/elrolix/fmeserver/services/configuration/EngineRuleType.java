/*
 * Service-side engine rule kinds, mirrored one-to-one with the data-access EngineRuleType.
 * toService converts a stored value in and fromService converts back out, each by switching on the
 * constant. A constant added to one enum but not the other reaches a default branch and throws
 * IllegalArgumentException during conversion.
 */
package COM.elrolix.fmeserver.services.configuration;

public enum EngineRuleType {
    NAME,
    PROPERTY;

    public static EngineRuleType toService(
            COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleType engineRuleType) {
        switch (engineRuleType) {
            case NAME: return NAME;
            case PROPERTY: return PROPERTY;
            default: throw new IllegalArgumentException(String.valueOf(engineRuleType));
        }
    }

    public COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleType fromService() {
        switch (this) {
            case NAME: return COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleType.NAME;
            case PROPERTY: return COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleType.PROPERTY;
            default: throw new IllegalArgumentException(this.toString());
        }
    }
}
