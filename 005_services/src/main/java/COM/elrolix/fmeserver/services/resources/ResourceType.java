/*
 * Kinds of shared resource, with conversions to and from the exact upper-case strings stored for
 * them.
 */
package COM.elrolix.fmeserver.services.resources;

public enum ResourceType {
    FILE,
    AWS_S3,
    NETWORK;

    /**
     * Matching is case-sensitive, so "file" throws IllegalArgumentException, and a null string
     * throws NullPointerException from the switch.
     */
    public static ResourceType toService(String type) {
        switch(type) {
            case "AWS_S3":
                return AWS_S3;
            case "FILE":
                return FILE;
            case "NETWORK":
                return NETWORK;
            default:
                throw new IllegalArgumentException(type);

        }
    }

    /**
     * Inverse of toService: each constant maps to its own name, so a value survives a round trip
     * unchanged.
     */
    public static String fromService(ResourceType type) {
        switch(type) {
            case AWS_S3:
                return "AWS_S3";
            case FILE: return "FILE";
            case NETWORK: return "NETWORK";
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }
}
