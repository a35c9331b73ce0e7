/*
 * Holds the type codes, keyword names and field labels used for shared resources, and converts
 * between the ResourceType enum and those type codes. MountPointResource uses the KEYWORDS
 * category to copy properties and translateResourceTypeToString to pass a type code when it builds
 * a merged resource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts;

public class ResourceConstants {
	// shared resource configuration types
	public static final String kConfigTypeFile = "FILE";
	public static final String kConfigTypeNetwork = "NETWORK";
	public static final String kConfigTypeAWSS3 = "AWS_S3";
	
	//known keywords
	public static final String kSharedResourceKeywordCategory = "KEYWORDS";
	public static final String kKeywordFileDir = "DIR";
	//s3 keywords
	public static final String kKeywordAwsS3Bucket = "BUCKET";
	public static final String kKeywordAwsS3Folder = "FOLDER";
	public static final String kKeywordAwsS3AccessKeyID = "ACCESS_KEY_ID";
	public static final String kKeywordAwsS3SecretAccessKey = "SECRET_ACCESS_KEY";
	
	//labels therefor descriptions of resource fields
	public static final String kResourceTypeLabel = "Type of the shared resource";
	public static final String kResourceNameLabel = "Name of the shared resource";
	public static final String kResourceDisplayNameLabel = "Display name of the shared resource";
	public static final String kResourceDescriptionLabel ="Description of the shared resource";
	public static final String kFileResourceDirLabel = "Directory of a file based resource";
	public static final String kNetworkResourceDirLabel = "Directory of a network file based resource";
	public static final String kIsMigratableLabel = "Indicates if the resource is migrated during an FME Server backup and restore operation. "
			+ "Either \"true\" or \"false\".";
	//s3 shared resource fields
	public static final String kAwsS3BucketLabel = "Amazon S3 bucket name";
	public static final String kAwsS3FolderLabel = "Folder inside the Amazon S3 bucket";
	public static final String kAwsS3AccessKeyLabel = "Access key for the Amazon S3 bucket";
	public static final String kAwsS3SecretKeyLabel = "Secret key for the Amazon S3 bucket";
	//state
	public static final String kIsUpdatableLabel = "Indicates if the resource connection is updatable. Either \"true\" or \"false\".";

	//supported resource type
	public static enum ResourceType{FILE, AWS_S3, NETWORK};
	/**
	 * Maps each of the three enum constants to its code, for example AWS_S3 to "AWS_S3". A null
	 * type throws NullPointerException at the switch, because Java switches on enums reject null;
	 * the empty-string default is reached only by constants not listed.
	 */
	public static String translateResourceTypeToString(ResourceType type) 
	{
		switch (type) {
		case AWS_S3:
			return ResourceConstants.kConfigTypeAWSS3;
		case FILE:
			return ResourceConstants.kConfigTypeFile;
		case NETWORK:
			return ResourceConstants.kConfigTypeNetwork;
		default:
			return "";
		}
	}

	/**
	 * Matching is exact and case-sensitive, so "aws_s3" or " FILE" returns null, the same as an
	 * unknown or null input; callers must handle null.
	 */
	public static ResourceType translateStringToResourceType(String stringType) {
		if( stringType == null )
			return null;
		
		if( stringType.equals(kConfigTypeAWSS3) ) {
			return ResourceType.AWS_S3;
		}
		else if( stringType.equals(kConfigTypeFile) ) {
			return ResourceType.FILE;
		}
		 
		// This check is reached only when the two branches above did not return.
		if( stringType.equals(kConfigTypeNetwork) )
			return ResourceType.NETWORK;
		
		return null;
	}	
}
