package COM.elrolix.webservices.fmerest4.engines.models;

/**
 * Converts engine types both ways between these lower-case constants and the service's upper-case
 * ones. Each direction handles both known values and throws IllegalArgumentException otherwise. A
 * null argument throws NullPointerException at its switch.
 */
public enum EngineType {

    standard,
    dynamic;

    public static COM.elrolix.fmeserver.services.engines.EngineType toService(EngineType type) {
        switch (type) {
            case dynamic:
                return COM.elrolix.fmeserver.services.engines.EngineType.DYNAMIC;
            case standard:
                return COM.elrolix.fmeserver.services.engines.EngineType.STANDARD;
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

    public static EngineType fromService(COM.elrolix.fmeserver.services.engines.EngineType type) {
        switch (type) {
            case DYNAMIC:
                return dynamic;
            case STANDARD:
                return standard;
            // Reached only when the service enum holds a value not handled above.
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

}
