/*
 * Collects the string constants shared by the REST resources. These are query parameter keys,
 * their default values, one HTTP header name, and the documentation text for the paging and
 * response-format parameters. Every value is a String, including the numeric and boolean defaults.
 */
package COM.elrolix.webservices.fmerest.v3.resources;

/**
 * Interface used to hold common parameter keys.
 *
 */
public interface IParameterConstants {
	String kParam_fmetoken = "fmetoken";
	
	String kParam_Offset = "offset";
	String kParam_Limit = "limit";
	
	String kParam_Depth = "depth";
	
	String kParam_CreateDirectories = "createDirectories";
	String kParam_Overwrite = "overwrite";
	
	/**
	 * Offset and limit both default to "-1" and are kept as text like every default here. The doc
	 * strings below say that each of the pair needs the other.
	 */
	String kDefault_Offset = "-1";
	String kDefault_Limit = "-1";
	
	String kDefault_Depth = "1";
	
	String kDefault_Overwrite = "true";
	
	String kHeader_ContentDisposition = "Content-Disposition";
	
	String kDocString_Offset = 
					"Specifies the offset to start the result, which is useful for iterative results paging.  " +
					"If specified, 'limit' must also be specified.";
	String kDocString_Limit = 
					"Specifies the maximum number of results to return, which is useful for iterative results paging.  " + 
					"If specified, 'offset' must also be specified.";
	
	String kDocString_AcceptMIMEFormat = 
		"Specifies the response content-type.  Use this query parameter when it is not possible to control the " + 
		"response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file " + 
		"without having to set the HTTP 'Accept' header.";
	
	String kDocString_PaginationItems = "Items in this results page";
}
