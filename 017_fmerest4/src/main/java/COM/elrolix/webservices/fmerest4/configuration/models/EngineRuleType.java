/*
 * API-side engine rule type whose lower-case constants map one to one onto the service enum's NAME
 * and PROPERTY through two static switch conversions.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

public enum EngineRuleType {
    name,
    property;

    public static EngineRuleType fromService(COM.elrolix.fmeserver.services.configuration.EngineRuleType type) {
        switch(type) {
            case NAME: return name;
            case PROPERTY: return property;
            // Reached only if the service enum has a constant this switch lacks; a null argument
            // already throws NullPointerException at the switch.
            default: throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public static COM.elrolix.fmeserver.services.configuration.EngineRuleType
        toService(EngineRuleType type)
    {
        switch(type) {
            case name: return COM.elrolix.fmeserver.services.configuration.EngineRuleType.NAME;
            case property: return COM.elrolix.fmeserver.services.configuration.EngineRuleType.PROPERTY;
            default: throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
