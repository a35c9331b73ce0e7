/*
 * REST-side resource connection type, mapped one to one onto the service-layer enum with the same
 * constant names, in both directions.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

public enum ResourceType {
    FILE,
    AWS_S3,
    NETWORK;

    public COM.elrolix.fmeserver.services.resources.ResourceType toService() {
        switch (this) {
            case AWS_S3: return COM.elrolix.fmeserver.services.resources.ResourceType.AWS_S3;
            case FILE: return COM.elrolix.fmeserver.services.resources.ResourceType.FILE;
            case NETWORK: return COM.elrolix.fmeserver.services.resources.ResourceType.NETWORK;
            // Not reached by the three current constants; a constant added without a case would
            // throw here.
            default: throw new IllegalArgumentException(toString());
        }
    }

    public static ResourceType fromService(COM.elrolix.fmeserver.services.resources.ResourceType type) {
        // A null type makes the switch throw NullPointerException before any case is tried.
        switch (type) {
            case AWS_S3: return AWS_S3;
            case FILE: return FILE;
            case NETWORK: return NETWORK;
            default: throw new IllegalArgumentException(type.toString());
        }
    }
}
