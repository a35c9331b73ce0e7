/*
 * Gathers the string keys, option names, prefixes and MIME types that the download service code
 * shares, as constants on one interface with no methods and no state. Fields declared without
 * modifiers in an interface are implicitly public, static and final, so classes read them by name
 * or by implementing the interface. Every field except the header array is a compile-time constant
 * string, which Java inlines into the classes that use it, so changing a value means recompiling
 * those classes too.
 */
package COM.elrolix.webservices.utility;

public interface IFMEDownloadServiceConstants
{
	/**
	 * The value holds the full macro text with its $( and ) delimiters, not the bare name.
	 */
	String kFMEDataRepositoryMacro = "$(FME_DATA_REPOSITORY)" ;
	
	//-------------------------The following are common string options---------------------------------------------------------------------
	
	String kOptExtractArchives = "opt_extractarchive";
	/**
	 * Each of these option names starts with opt_, the value of kReqServiceOptPrefix, so a prefix
	 * test on request keys also matches them.
	 */
	String kOptFullPaths = "opt_fullpath";
	String kOptPathLevel = "opt_pathlevel";
	String kOptNamespace = "opt_namespace"; 

	

	//Server Configuration options
	String kConfServerName = "SERVER_NAME";
	/**
	 * Configuration keys are uppercase with underscores, unlike the lowercase request names; the
	 * port keys are names of settings and hold no port numbers.
	 */
	String kConfServerPort = "SERVER_PORT";
	String kConfDeploymentPort = "DEPLOYMENT_PORT";
	String kConfSchedulerPort = "SCHEDULER_PORT";
	String kConfNotifierRequestPort = "NOTIFIER_REQUEST_PORT";
	String kConfRelayerRequestPort = "RELAYER_REQUEST_PORT";
	String kConfConfigurationRequestPort = "CONFIGURATION_REQUEST_PORT";
	String kConfMountPointRequestPort = "MOUNT_POINT_REQUEST_PORT";
	String kConfNamedConnectionPort = "NAMED_CONNECTION_REQUEST_PORT";
	String kConfLogFileName = "LOG_FILE_NAME";
	String kConfLogConfigPath = "LOG_CONFIG_PATH";
	String kConfResourcePath = "RESOURCE_PATH";
	String kConfDefaultRespFormat = "DEFAULT_RESPONSE_FORMAT";
	String kConfDefaultZipCodePage = "DEFAULT_ZIP_CODEPAGE";
	String kConfSecurityDefaultUserID = "DEFAULT_USER_ID";
	String kConfSecurityDefaultPassword = "DEFAULT_PASSWORD";
	String kConfSecurityClientID = "SECURITY_CLIENT_ID";
	String kConfStreamServiceName = "STREAM_SERVICE";
	String kConfMinExpiration = "MIN_EXPIRATION";
	String kConfMaxExpiration = "MAX_EXPIRATION";
	String kConfTokenProvider = "TOKEN_PROVIDER";
	String kConfSecureClientAddress = "SECURE_CLIENT_ADDRESS";
	String kConfLocaleConfigPath = "LOCALE_CONFIG_PATH";
	String kConfEngineSubsection = "ENGINE_SUBSECTION";
	String kConfConnectionPoolExpiry = "CONNECTION_POOL_EXPIRY";
	String kConfResultDir = "RESULT_DIR";
	String kConfServerVersion = "SERVER_VERSION";
	String kConfBuildString = "BUILD_STRING";
	/**
	 * Unlike its neighbours this key carries an FME_SERVER_ prefix, so a lookup must use the whole
	 * string.
	 */
	String kConfPortPool = "FME_SERVER_PORT_POOL";
	
	
	//Job Submitter configuration options
	
	String kConfLongPollInterval = "LONG_POLL_INTERVAL";
	String kConfAttachTransLog = "ATTACH_TRANSFORMATION_LOG";
	String kConfRequestDataDir = "REQUEST_DATA_DIR";
	
	
	//Special request options

	String kReqServiceMode = "opt_servicemode";
	String kReqRequesterEmail = "opt_requesteremail";
	String kReqResponseFormat = "opt_responseformat";
	String kReqOutputWriter = "opt_writer";
	String kReqShowResult = "opt_showresult";
	String kReqTopic = "opt_topic";
	String kReqGetURL = "opt_geturl";
	/**
	 * kReqToken and kFmeToken both hold token, so either constant matches the same key.
	 */
	String kReqToken = "token" ;
	String kReqServerApp = "opt_serverapp" ;
	String kReqGallery = "opt_gallery" ;
	/**
	 * This key uses header style, with an X- prefix and mixed case, unlike the other request keys.
	 */
	String kReqHResponseFormat = "X-ResponseFormat";
	/**
	 * The three mode values are plain lowercase words without the opt_ prefix.
	 */
	String kReqSync = "sync";
	String kReqASync = "async";
	String kReqSchedule = "schedule";
	/**
	 * Each prefix ends with an underscore, so startsWith on a key like fme_x matches while a key
	 * like fmex does not.
	 */
	String kReqFMEDirectivePrefix = "fme_" ;
	String kReqTMDirectivePrefix = "tm_" ;
	String kReqNMDirectivePrefix = "nm_" ;
	String kReqServiceOptPrefix = "opt_" ;
	
	//Response Options
	String kRespURL = "url";
	String kRespEmail = "email";
	String kRespServiceMode = "mode";
	String kRespJobID = "jobID";
	
	//Notification Options
	String kNotifURLPrefix = "urlPrefix";
	/**
	 * These keys mix camel case, as in urlPrefix, with underscore style, as in email_to.
	 */
	String kNotifEmailRecipients = "email_to";
	String kNotifEmailAttachment = "email_attachment";
	String kNotifNMJobSuccessTopic = "jobsuccess_topic";
	String kNotifNMJobFailureTopic = "jobfailure_topic";
	
	
	//Wires Configuration options
	String kConfNotifyAsyncJobSuccess = "NOTIFY_ASYNC_JOB_SUCCESS";
	/**
	 * The four keys cover asynchronous and synchronous jobs, each crossed with success and
	 * failure.
	 */
	String kConfNotifyAsyncJobFailure = "NOTIFY_ASYNC_JOB_FAILURE"; 
	String kConfNotifySyncJobSuccess = "NOTIFY_SYNC_JOB_SUCCESS";
	String kConfNotifySyncJobFailure = "NOTIFY_SYNC_JOB_FAILURE";
	
	// Wires Properties sections and Properties
	
	String kPropSuccessTopics = "SUCCESS_TOPICS";
	String kPropFailureTopics = "FAILURE_TOPICS";
	String kPropNotificationWriter = "NOTIFICATION_WRITER";
	
		
	//------------------------The following are the engine properties-------------------------------------------------------

	String kEngProNumFeatOut = "NumFeaturesOutput";
	/**
	 * Engine property names are camel case with no separators.
	 */
	String kEngProOutputLoc = "OutputLocation";
	String kEngProResultPrefix = "ResultPrefix";
	String kEngProResultRootDir = "ResultRootDir";
	
	
	
	//------------------------ Web Services Properties -----------------------------------------------------------------------

	String kWSProMetaFileParameter = "METAFILE_PARAMETER";
	String kWSProMimeType = "MIME_TYPE";
	String kWSProAddDisposition = "ADD_DISPOSITION";
	String kWSProOutputWriter = "OUTPUT_WRITER";
	String kWSProHttpDataset = "HTTP_DATASET";
	

	//------------------------General service attributes------------------------------------------------------------------------

	String kServiceFMEDataStreaming = "fmedatastreaming";
	String kServiceFMEDataDownload = "fmedatadownload";
	String kServiceFMEKMLLink = "fmekmllink";
	String kServiceFMEJobSubmitter = "fmejobsubmitter";
	/**
	 * WFS and WMS are uppercase while the other service names are lowercase, so a case-sensitive
	 * compare must keep that case.
	 */
	String kServiceWFS = "WFS";
	String kServiceWMS = "WMS";
	String kServiceFMEREST = "fmerest";
	String kServiceFMEUpload = "fmedataupload";
	String kServiceFMEToken = "fmetoken";
	String kServiceFMECatalog = "fmecatalog";
	String kServiceFMESubscription = "fmenotification";
	String kMsgBundleServiceCommon = "servicecommon";
	String kFMEUserPropSchema = "FMEUSERPROPSCHEMA";
	String kFMEUserPropData = "FMEUSERPROPDATA";


	//------------------------MimeType Types---------------------------------------------------------------------------------
	
	String kMimeTypeKML = "application/vnd.google-earth.kml+xml";
	/**
	 * KMZ is zipped KML, so its type has no +xml suffix, unlike kMimeTypeKML.
	 */
	String kMimeTypeKMZ = "application/vnd.google-earth.kmz";
	String kMimeTypeZip = "application/zip";
	String kMimeTypeBinary = "application/octet-stream";
	String kMimeTypeText = "text/plain";
	String kMimeTypeXML = "application/xml";
	/**
	 * These are the standard Content-Type values for HTML form posts; a received multipart
	 * Content-Type normally also carries a boundary parameter after this value.
	 */
	String kMimeTypeFormEncoded = "application/x-www-form-urlencoded";
	String kMimeTypeMultipartForm = "multipart/form-data";
	
	//------------------------Other Constants-------------------------------------------------------------------------------- 
	
	String kConInfoClientAddress = "CLIENT_ADDRESS";
	
	//-------------------------------------------------------------------------------------------------------------------
	// BBOX
	
	String kBBox = "BBOX";
	String kBBoxWest = "bboxWest";
	String kBBoxEast = "bboxEast";
	String kBBoxNorth = "bboxNorth";
	String kBBoxSouth = "bboxSouth";
	
	/**
	 * Keys with the FME_SERVER_REQUEST_ prefix name the request URI, method and headers.
	 */
	String kFMEURIPath = "FME_SERVER_REQUEST_URI";
	String kFMEReqMethod = "FME_SERVER_REQUEST_METHOD";
	String kFMERequestHeaders = "FME_SERVER_REQUEST_HEADERS";
	/**
	 * Entries are lowercase and String.equals is case sensitive, so a header name such as
	 * User-Agent matches only after it is lowercased.
	 */
	String[] kAcceptableRequestHeaders = {"host","user-agent"};
	
	String kTMRequesterEmail = "requesterEmail";

	// charset encoding filter
	String kCharsetEncodingFilterConfigFile = "CHARSET_ENCODING_FILTER_CONFIGURATION_FILE";
	/**
	 * Filter parameter names use hyphens, as in detect-encodings, unlike the underscore style of
	 * the configuration keys.
	 */
	String kCharsetEncodingFilterCharsetParam = "charset";
	String kCharsetEncodingFilterDetectEncodingParam = "detect-encodings";
	String kCharsetEncodingFilterAutoEncodedParam = "auto-encoded";
	
	// fme token
	public static final String kFmeTokenAuthorizationValue = "fmetoken token=";
	/**
	 * The explicit public static final repeats what interface fields get implicitly, so these
	 * fields behave like all the others. The authorization value ends in token= with no trailing
	 * space, so any text appended to it follows the equals sign directly.
	 */
	public static final String kFmeTokenAuthorizationKey = "Authorization";
	/**
	 * Holds the same string as kReqToken.
	 */
	public static final String kFmeToken = "token";
}
