/*
 * Holds shared string names for the web services: configuration keys, request parameter names and
 * prefixes, response and notification keys, service names, MIME types and the token Authorization
 * header. Fields of an interface are implicitly public static final. Each String here is set from
 * a literal, so it is a compile-time constant copied into every class that uses it, and changing a
 * value means recompiling those classes. The one array field is not copied in that way.
 */
package COM.elrolix.webservices.utility;

public interface IFMEDownloadServiceConstants {
	/**
	 * The value includes the $( ) wrapper, so any match against it must contain the whole macro
	 * text and not just the bare name.
	 */
	public final static String kFMEDataRepositoryMacro = "$(FME_DATA_REPOSITORY)";
	/**
	 * These four names start with "opt_", the value of kReqServiceOptPrefix, so a prefix check on
	 * that string also picks them up.
	 */
	public final static String kOptExtractArchives = "opt_extractarchive";
	public final static String kOptFullPaths = "opt_fullpath";
	public final static String kOptPathLevel = "opt_pathlevel";
	public final static String kOptNamespace = "opt_namespace";

	// config constants
	public final static String kConfServerName = "SERVER_NAME";
	public final static String kConfServerPort = "SERVER_PORT";
	public final static String kConfDeploymentPort = "DEPLOYMENT_PORT";
	public final static String kConfSchedulerPort = "SCHEDULER_PORT";
	public final static String kConfNotifierRequestPort = "NOTIFIER_REQUEST_PORT";
	public final static String kConfRelayerRequestPort = "RELAYER_REQUEST_PORT";
	public final static String kConfConfigurationRequestPort = "CONFIGURATION_REQUEST_PORT";
	public final static String kConfMountPointRequestPort = "MOUNT_POINT_REQUEST_PORT";
	/**
	 * The values do not always repeat the field name. This one maps to
	 * NAMED_CONNECTION_REQUEST_PORT, and kConfPortPool maps to FME_SERVER_PORT_POOL, so look keys
	 * up through the constant.
	 */
	public final static String kConfNamedConnectionPort = "NAMED_CONNECTION_REQUEST_PORT";
	public final static String kConfLogFileName = "LOG_FILE_NAME";
	public final static String kConfLogConfigPath = "LOG_CONFIG_PATH";
	public final static String kConfResourcePath = "RESOURCE_PATH";
	public final static String kConfDefaultRespFormat = "DEFAULT_RESPONSE_FORMAT";
	public final static String kConfDefaultZipCodePage = "DEFAULT_ZIP_CODEPAGE";
	public final static String kConfSecurityDefaultUserID = "DEFAULT_USER_ID";
	public final static String kConfSecurityDefaultPassword = "DEFAULT_PASSWORD";
	public final static String kConfSecurityClientID = "SECURITY_CLIENT_ID";
	public final static String kConfStreamServiceName = "STREAM_SERVICE";
	public final static String kConfMinExpiration = "MIN_EXPIRATION";
	public final static String kConfMaxExpiration = "MAX_EXPIRATION";
	public final static String kConfTokenProvider = "TOKEN_PROVIDER";
	public final static String kConfSecureClientAddress = "SECURE_CLIENT_ADDRESS";
	public final static String kConfLocaleConfigPath = "LOCALE_CONFIG_PATH";
	public final static String kConfEngineSubsection = "ENGINE_SUBSECTION";
	public final static String kConfConnectionPoolExpiry = "CONNECTION_POOL_EXPIRY";
	public final static String kConfResultDir = "RESULT_DIR";
	public final static String kConfServerVersion = "SERVER_VERSION";
	public final static String kConfBuildString = "BUILD_STRING";
	public final static String kConfPortPool = "FME_SERVER_PORT_POOL";
	public final static String kConfLongPollInterval = "LONG_POLL_INTERVAL";
	public final static String kConfAttachTransLog = "ATTACH_TRANSFORMATION_LOG";
	public final static String kConfRequestDataDir = "REQUEST_DATA_DIR";
	
	// optional param names for service requests
	public final static String kReqServiceMode = "opt_servicemode";
	/**
	 * These opt_ names, like kReqServiceMode, fall under the "opt_" prefix, but kReqToken
	 * ("token") does not.
	 */
	public final static String kReqRequesterEmail="opt_requesteremail";
	public final static String kReqResponseFormat="opt_responseformat";
	public final static String kReqOutputWriter="opt_writer";
	public final static String kReqShowResult = "opt_showresult";
	public final static String kReqTopic="opt_topic";
	public final static String kReqGetURL="opt_geturl";
	public final static String kReqToken = "token";
	public final static String kReqServerApp="opt_serverapp";
    /**
     * Unlike kReqResponseFormat, this is a header-style name with an X- prefix rather than an opt_
     * parameter name.
     */
    public final static String kReqHResponseFormat = "X-ResponseFormat";

	public final static String kReqSync = "sync";
	public final static String kReqASync = "async";
	public final static String kReqSchedule = "schedule";

	// FME Request parameters prefixes
	public final static String kReqFMEDirectivePrefix = "fme_";
	public final static String kReqTMDirectivePrefix = "tm_";
	public final static String kReqNMDirectivePrefix = "nm_";
	public final static String kReqServiceOptPrefix = "opt_";

	// FME Response parameter names
	public final static String kRespURL = "url";
	public final static String kRespEmail = "email";
	public final static String kRespServiceMode = "mode";
	public final static String kRespJobID = "jobID";

	/**
	 * These notification keys mix camel case ("urlPrefix") and underscores ("email_to"), so each
	 * must be spelled exactly as given.
	 */
	public final static String kNotifURLPrefix = "urlPrefix";
	public final static String kNotifEmailRecipients = "email_to";
	public final static String kNotifEmailAttachment = "email_attachment";
	public final static String kNotifNMJobSuccessTopic = "jobsuccess_topic";
	public final static String kNotifNMJobFailureTopic = "jobfailure_topic";

	public final static String kConfNotifyAsyncJobSuccess = "NOTIFY_ASYNC_JOB_SUCCESS";
	public final static String kConfNotifyAsyncJobFailure = "NOTIFY_ASYNC_JOB_FAILURE";
	public final static String kConfNotifySyncJobSuccess = "NOTIFY_SYNC_JOB_SUCCESS";
	public final static String kConfNotifySyncJobFailure = "NOTIFY_SYNC_JOB_FAILURE";
	
	public final static String kPropSuccessTopics = "SUCCESS_TOPICS";
	public final static String kPropFailureTopics = "FAILURE_TOPICS";
	public final static String kPropNotificationWriter = "NOTIFICATION_WRITER";
	
	// FME Engine property names
	public final static String kEngProNumFeatOut = "NumFeaturesOutput";
	public final static String kEngProOutputLoc = "OutputLocation";
	public final static String kEngProResultPrefix = "ResultPrefix";
	public final static String kEngProResultRootDir = "ResultRootDir";
	
	/******** properties for webservice file configuration ************/
	public final static String kWSProMetaFileParameter = "METAFILE_PARAMETER";
	public final static String kWSProMimeType = "MIME_TYPE";
	public final static String kWSProAddDisposition = "ADD_DISPOSITION";
	public final static String kWSProOutputWriter = "OUTPUT_WRITER";
	public final static String kWSProHttpDataset = "HTTP_DATASET";
	
	/**** special download service parameter names ********/
	public final static String kServiceFMEDataStreaming = "fmedatastreaming";
	public final static String kServiceFMEDataDownload = "fmedatadownload";
	/**** other special processing services *******/
	public final static String kServiceFMEKMLLink = "fmekmllink";
	public final static String kServiceFMEJobSubmitter = "fmejobsubmitter";	
	/**
	 * WFS and WMS are the only upper-case service names in this group, so an equals test against a
	 * lower-cased name would miss them.
	 */
	public final static String kServiceWFS = "WFS";
	public final static String kServiceWMS = "WMS";
	public final static String kServiceFMEREST = "fmerest";
	public final static String kServiceFMEUpload = "fmedataupload";
	/**
	 * The same word opens kFmeTokenAuthorizationValue and the header that the request facade
	 * writes for a TokenCredential.
	 */
	public final static String kServiceFMEToken = "fmetoken";
	public final static String kServiceFMECatalog = "fmecatalog";
	/**
	 * The field name says Subscription while the value is "fmenotification"; go by the value.
	 */
	public final static String kServiceFMESubscription = "fmenotification";
	
	/*** other constants *****/
	public final static String kMsgBundleServiceCommon = "servicecommon";
	public final static String kFMEUserPropSchema = "FMEUSERPROPSCHEMA";
	public final static String kFMEUserPropData = "FMEUSERPROPDATA";
	/**
	 * The KML type carries a +xml suffix and the KMZ type does not, since KMZ is a zipped archive.
	 */
	public final static String kMimeTypeKML = "application/vnd.google-earth.kml+xml";
	public final static String kMimeTypeKMZ = "application/vnd.google-earth.kmz";
	public final static String kMimeTypeZip = "application/zip";
	public final static String kMimeTypeBinary = "application/octet-stream";
	public final static String kMimeTypeText = "text/plain";
	public final static String kMimeTypeXML = "application/xml";
	public final static String kMimeTypeFormEncoded ="application/x-www-form-urlencoded";
	public final static String kMimeTypeMultipartForm ="multipart/form-data";
	
	public final static String kConInfoClientAddress = "CLIENT_ADDRESS";
	/**
	 * This single box key is upper-case, while the four per-side names below are camel case.
	 */
	public final static String kBBox="BBOX";
	/** names of the bounding box coordinates */
	public final static String kBBoxWest = "bboxWest";
	public final static String kBBoxEast = "bboxEast";
	public final static String kBBoxNorth = "bboxNorth";
	public final static String kBBoxSouth = "bboxSouth";
	
	
	public final static String kFMEURIPath = "FME_SERVER_REQUEST_URI";
	
	public final static String kFMEReqMethod= "FME_SERVER_REQUEST_METHOD";
	
	public final static String kFMERequestHeaders="FME_SERVER_REQUEST_HEADERS";

	/**
	 * HTTP header names are case-insensitive, so these lower-case entries match as written only
	 * when incoming names are lower-cased or compared ignoring case. Being an array, final fixes
	 * the reference but not its two elements.
	 */
	public final static String[] kAcceptableRequestHeaders={"host","user-agent"};
	public final static String kTMRequesterEmail = "requesterEmail";
	
	public final static String kCharsetEncodingFilterConfigFile = "CHARSET_ENCODING_FILTER_CONFIGURATION_FILE";
	
	/**
	 * These filter parameter names are lower-case and two of them use hyphens, unlike the
	 * upper-case configuration-file key above.
	 */
	public final static String kCharsetEncodingFilterCharsetParam = "charset";
	public final static String kCharsetEncodingFilterDetectEncodingParam = "detect-encodings";
	public final static String kCharsetEncodingFilterAutoEncodedParam = "auto-encoded";
	
	/**
	 * Key and value together make a header such as "Authorization: fmetoken token=abc" for the
	 * token "abc". This is the same text the request facade builds in its TokenCredential branch.
	 */
	public final static String kFmeTokenAuthorizationValue = "fmetoken token=";
	public final static String kFmeTokenAuthorizationKey = "Authorization";
	/**
	 * Same value as kReqToken.
	 */
	public final static String kFmeToken = "token";
}
