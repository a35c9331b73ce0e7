package COM.elrolix.webservices.fmerest4.resources.models;

// The enumeration of supported resource types.
// Shared resource or resource are used interchangeably.
public enum ResourceType
{
    FILE("FILE"),           // FILE resource connections are fetched. However, cannot create/update a FILE resource connection
    AWS_S3("AWS_S3"),
    NETWORK("NETWORK");

    private final String string;

    ResourceType(String string)
    {
        this.string = string;
    }

    // Parse a String and returns the corresponding ResourceType enum value.
    public static ResourceType convertType(String type)
    {
        // Matching is exact and case-sensitive. Any other value, including lowercase names, throws
        // IllegalArgumentException, and a null type throws NullPointerException.
        switch (type)
        {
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

    // Return the String representation of the ResourceType enum value.
    public static String convertString(ResourceType type)
    {
        // A null type throws NullPointerException.
        return type.string;
    }
}
