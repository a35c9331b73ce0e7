/*
 * Request parameter names, their default values kept as strings, and one HTTP header name, shared
 * as compile-time constants.
 */
package COM.elrolix.webservices.fmerest.v2.resources;

public interface IParameterConstants {
	public static final String kParam_Offset = "offset";
	public static final String kParam_Limit = "limit";
	public static final String kParam_Depth = "depth";
	public static final String kParam_CreateDirectories = "createDirectories";
	public static final String kParam_Overwrite = "overwrite";	
	
	/**
	 * Defaults are strings rather than numbers or booleans, so any code using them must parse them
	 * into the matching type.
	 */
	public static final String kDefault_Offset = "-1";
	public static final String kDefault_Limit = "-1";
	public static final String kDefault_Depth = "1";	
	public static final String kDefault_Overwrite = "true";
	
	public static final String kHeader_ContentDisposition = "Content-Disposition";	
}
