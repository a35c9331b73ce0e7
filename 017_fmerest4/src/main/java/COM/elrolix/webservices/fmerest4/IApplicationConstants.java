/*
 * Shared constants that other classes read through static import, grouped as paging defaults and
 * bounds, tag names, parameter descriptions and a property key. Paging defaults are strings, while
 * their bounds are longs. The tag names are the same values SwaggerConfig pairs with display
 * titles, so changing one here changes the tag that endpoints are grouped under.
 */
package COM.elrolix.webservices.fmerest4;

public interface IApplicationConstants {

  //////////////////////////////////
  // Common
  //////////////////////////////////
  String kDefault_Offset = "0";
  long kMin_Offset = 0;
  /**
   * The default limit of 100 lies inside the range from kMin_Limit 0 to kMax_Limit 1000.
   */
  String kDefault_Limit = "100";
  long kMin_Limit = 0;
  /**
   * A limit of 0 is inside the range, just as much as 1000 is.
   */
  long kMax_Limit = 1000;
  String kDefault_Sort = "";

  // Swagger Tags
  String kSwaggerTagBroadcast = "broadcast";
  String kSwaggerTagLicensing = "licensing";
  String kSwaggerTagResources = "resources";
  String kSwaggerTagStreams = "streams";
  String kSwaggerTagJobs = "jobs";
  String kSwaggerTagSecurity = "security";
  String kSwaggerTagEngines = "engines";
  String kSwaggerTagDeployment = "deployment";
  String kSwaggerTagMetrics = "metrics";
  String kSwaggerTagConfiguration = "configuration";
  String kSwaggerTagPermissions = "permissions";
  String kSwaggerTagQueues = "queues";


  //////////////////////////////////
  // Doc Strings
  //////////////////////////////////
  String kDocString_Offset =
      "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.";
  /**
   * This text and the offset text each say the other parameter must be given with it, so edit them
   * as a pair.
   */
  String kDocString_Limit =
      "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.";
  String kDocString_StreamUUID =
      "Specifies the UUID (unique identifier) of the stream";
  /**
   * Describes a flag for whether engine information is included with a stream.
   */
  String kDocString_IncludeEngineInfo =
      "Whether to include information about engines assigned to the stream";

  //Properties
  String kPropReadOnlyQueues = "READ_ONLY_QUEUES";


}
