/*
 * Maps the shared resource type enum to and from the strings the server stores, with each
 * direction written out case by case.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

/**
 * The shared resource types and the type strings the server stores for them.
 */
public class ResourceConstants {
	// shared resource configuration types
	public static final String kConfigTypeFile = "FILE";
	public static final String kConfigTypeNetwork = "NETWORK";
	public static final String kConfigTypeAWSS3 = "AWS_S3";

	//supported resource type
	public static enum ResourceType{FILE, AWS_S3, NETWORK};

	/**
	 * A null type throws NullPointerException when the switch reads it.
	 */
	public static String translateResourceTypeToString(ResourceType type)
	{
		switch (type) {
		case AWS_S3:
			return kConfigTypeAWSS3;
		case FILE:
			return kConfigTypeFile;
		case NETWORK:
			return kConfigTypeNetwork;
		default:
			return "";
		}
	}

	/**
	 * Null for null or an unknown type string.
	 */
	public static ResourceType translateStringToResourceType(String stringType) {
		// Matching is exact and case-sensitive, so "file" gives null rather than FILE.
		if (kConfigTypeAWSS3.equals(stringType))
			return ResourceType.AWS_S3;
		if (kConfigTypeFile.equals(stringType))
			return ResourceType.FILE;
		if (kConfigTypeNetwork.equals(stringType))
			return ResourceType.NETWORK;
		return null;
	}
}
