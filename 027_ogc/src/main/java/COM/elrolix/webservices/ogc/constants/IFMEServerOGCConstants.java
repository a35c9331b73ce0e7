/*
 * Gathers the shared string keys, version strings, MIME types, configuration option names and
 * integer codes that the OGC service modules refer to by name. Every field in an interface is
 * implicitly public, static and final, so any class can read these through the interface name or
 * by implementing it, and none of them holds state. The String and int values are compile-time
 * constants, which the Java compiler copies into each class that reads them, so a changed value
 * only takes effect in classes that are recompiled. WMSKeywords reads kWMSVersion130 from here to
 * choose between its two keyword sets.
 */
package COM.elrolix.webservices.ogc.constants;

/**
 * This interface houses constants used among a number of modules.
 */
public interface IFMEServerOGCConstants {

	/** The host link service name */
	final String kHostServiceName = "HostService";
	
	/** The folder watcher link service name */
	final String kFolderWatcherServiceName = "FolderWatcherService";
	
	/** keys OGC Service Properties  **/
	
	final String	kOGCDestCoordSystem	= "destCoordSystem";
	/**
	 * Each side of the box has its own key, so east, west, north and south are stored as four
	 * separate properties rather than as one combined string.
	 */
	final String	kOGCBBoxEast		= "bboxEast";
	final String	kOGCBBoxWest		= "bboxWest";
	final String	kOGCBBoxNorth		= "bboxNorth";
	final String	kOGCBBoxSouth		= "bboxSouth";
	final String	kOGCBBoxCRSURI		= "bboxCRS";
	
	/** WFS service keys and values **/
	final String	kWFSVersion110		= "1.1.0";
	/**
	 * Version values are plain dotted strings; kWCSVersion further down holds the same text as
	 * kWFSVersion110 but is a separate constant, so changing one leaves the other as it is.
	 */
	final String	kWFSVersion100		= "1.0.0";
	
	final String	kWFSServiceName		= "WFS";
	/**
	 * kWFSPropertyCategory is defined from kWFSServiceName, so both evaluate to "WFS" and renaming
	 * the service name also renames the category.
	 */
	final String  kWFSPropertyCategory = kWFSServiceName;
	/**
	 * These coordinate-system and extent keys are upper case, unlike the camel-case bbox keys
	 * above, so the two sets never collide as keys.
	 */
	final String	kOGCCoordinateSystem  = "COORDINATE_SYSTEM";
	final String  kOGCMinX            = "MIN_X";
	final String  kOGCMinY            = "MIN_Y";
	final String  kOGCMaxX            = "MAX_X";
	final String  kOGCMaxY            = "MAX_Y";
	

	/** WFS capabilities document key */
	final String kWFSGetCapabilitiesDoc = "WFS_GET_CAPABILITIES";
	
	/** WFS Describe Feature Type document key */
	final String kWFSDescribeFeatTypeDoc = "WFS_DESCRIBE_FEATURE_TYPE";
	
	/**
	 * kWMSLayers further down holds the same "FEATURE_TYPES" text, so the WFS and WMS layer keys
	 * are equal strings.
	 */
	final String kWFSLayers  = "FEATURE_TYPES";
	
	final String kWFSRequestVersion = "REQUEST_VERSION";
	
	/** end of WFS service keys and values **/
	
	/** WMS keys and values **/
	
	/** WMS configuration section name */
 	final String kWMSSubsection = "WMS_SERVICE";
 	
 	/** WMS service name **/
 	final String kWMSServiceName = "WMS";
 	
 	/** WMS Versions */
 	final String kWMSVersion111 = "1.1.1";
 	/**
 	 * WMSKeywords.getInstance compares the requested version against this exact string; any other
 	 * text, including kWMSVersion111, gets the keyword set without namespace prefixes.
 	 */
 	final String kWMSVersion130 = "1.3.0";
 	
 	/** WMS property keys */
 	
 	final String kWMSPropertyCategory = kWMSServiceName;
 	
 	/**
 	 * kWMSPropertyCategory just above follows kWMSServiceName the same way the WFS category does,
 	 * so it evaluates to "WMS".
 	 */
 	final String  kWMSLayers = "FEATURE_TYPES";
 	final String  kWMSHeight = "HEIGHT";
 	final String  kWMSWidth  = "WIDTH";
 	final String  kWMSOutputFormat = "OUTPUT_FORMAT";
 	final String  kWMSFileExtension = "FILE_EXTENSION";
 	final String  kWMSBGColor = "BGCOLOR";
 	final String  kWMSTransparent = "TRANSPARENT";
 	final String  kWMSFeatureCount = "FEATURE_COUNT";
 	final String  kWMSPixelRow = "PIXEL_ROW";
 	final String  kWMSPixelColumn = "PIXEL_COLUMN";
 	
 	final String kFMEUserPropData	= "FMEUSERPROPDATA";
 	/** end of WMS keys and values **/
 		
 	
 
 	/** WCS service name */
 	final String kWCSServiceName = "WCS";

 	/** WCS Version */
 	final String kWCSVersion = "1.1.0";

 			
	/** Host Service - Describe Feature Type Service */
	final String  kDescribeFeatureTypeServiceName				= "DescribeFeatureType";
	final String	kDescribeFeatureTypeServiceDescription	= "This is a wfs service designed to inform a client of the xml schema of resulting feature types";
	
	/**
	 * GetCapabilities is the only host service name in this group with no description constant
	 * beside it.
	 */
	final String  kGetCapabilitesServiceName = "GetCapabilities";
	
	/** Host Service - Get Feature Service */
	final String  kGetFeatureServiceName 		    = "GetFeature";
	final String	kGetFeatureServiceDescription	= "This is a wfs service designed to return feature types";

	/** Host Service - Describe Coverage */
	final String	kDescribeCoverageServiceName		= "DescribeCoverage";
	final String 	kDescribeCoverageServiceDescription	= "In most cases the client will need to issue a DescribeCoverage request to obtain a full description of one or more coverages available";
	
	/** Host Service - GetCoverage */
	final String	kGetCoverageServiceName		= "GetCoverage";
	final String 	kGetCoverageServiceDescription	= "The GetCoverage operation allows retrieval of subsets of coverages";
	
	/** Host Service - GetMap */
	final String	kGetMapServiceName		= "GetMap";
	final String 	kGetMapServiceDescription	= "The GetMap operation returns a map";
	
	/** Host Service - GetFeatureInfo */
	final String	kGetFeatureInfoServiceName		= "GetFeatureInfo";
	final String 	kGetFeatureInfoServiceDescription	= "The GetFeatureInfo provides more information about features in maps";

	/** Mime types */	
	final String	kKVPEncodedRequestType	= "application/x-www-form-urlencoded";
	/**
	 * This value holds two MIME types separated by a comma rather than a single type.
	 */
	final String	kXMLEncodedRequestType	= "text/xml,application/xml";
	
	/** Mime type expected on the response */			
	final String	kResponseXMLUTF8			= "text/xml; charset=UTF-8";
	final String	kKMLMIMEType				= "text/kml";
	final String	kJSONMIMEType			= "application/json";
	final String	kTextMIMEType				= "text/plain";
	final String	kXMLMIMEType				= "text/xml";
	/**
	 * These two are OGC-specific application types, distinct from the generic text/xml value
	 * above.
	 */
	final String	kWMSXMLMIMEType			= "application/vnd.ogc.wms_xml";
	final String	kOGCSEXMLMIMEType		= "application/vnd.ogc.se_xml";
	
	/**
	 * kJPGMIMEType uses the registered "image/jpeg" spelling, not "image/jpg".
	 */
	final String	kPNGMIMEType			= "image/png";
	final String	kGIFMIMEType			= "image/gif";
	final String	kJPGMIMEType			= "image/jpeg";
	final String	kSVGXMLMIMEType		= "image/svg+xml";

	/** FME Format CityGML writer */
	final String kCityGMLFormat = "CITYGML";

	/** Events Log FME Engine */
	final String kEngProNumFeatOut = "NumFeaturesOutput";

 		
    
	/** Config Options */
 	
 	/** Config Option - Plugin Dir */
 	final String kConfPluginsDir = "PLUGINS_DIR";
 	
 	/** Config Option - OSGi Cache Directory */
 	final String kConfOSGiCacheDir = "OSGi_CACHE_DIR";
 	
 	/** Config Option - OGC Resource Relative Path */
 	final String kConfOGCResourceRelPath = "OGCRESOURCE_REL_PATH";
 	
 	/** Config Option - WFS Supported Operations */
 	final String kConfWFSCapOrder = "WFS_CAPABILITIESORDER";
 	
 	/** Config Option - WMS Supported Operations */
 	final String kConfWMSCapOrder = "WMS_CAPABILITIESORDER";
 	
 	/** Config Option - WFS Supported Versions */
 	final String kConfWFSVersions = "WFS_VERSIONS";
 	
 	/** Config Option - WMS Supported Versions */
 	final String kConfWMSVersions = "WMS_VERSIONS";
 	
 	/** Config Option - WFS Client ID */
 	final String kConfWFSClientID = "WFS_CLIENT_ID";
 	
 	/** Config Option - WMS Client ID */
 	final String kConfWMSClientID = "WMS_CLIENT_ID";
 	
 	/** Config Option - WFS Engine Subsection */
 	final String kConfWFSSubsection = "WFS_ENGINE_SUBSECTION";
 	
 	/** Config Option - WMS Engine Subsection */
 	final String kConfWMSSubsection = "WMS_ENGINE_SUBSECTION";
 	
 	/** The FME Server OGC Service Descriptor */
 	final String kServiceDescriptor = "FME OGC Service";
 	
 	/** Subsection WFS */
 	final String kSubSectionWFSService = "WFS_SERVICE";
 	
 	/**
 	 * Each integer in this run is one more than the one before, from 416000 up to 416096, with no
 	 * gaps and no repeats; a new entry should take the next free value so that no two names share
 	 * a number.
 	 */
 	final int kResPluginDirNotAvailable			= 416000;
 	final int kResCacheDirNotAvailable			= 416001;
 	final int kResOGCResDirNotAvailable 		= 416002;
 	final int kResInitOGCService				= 416003;
 	final int kResMsgLogInitFail				= 416004;
 	
 	final int kResServiceUpRunning				= 416005;
 	final int kResStartingOSGi					= 416006;
 	final int kResOSGiStartFail				= 416007;
 	final int kResOSGiStartSuccess			= 416008;
 	final int kResSearchFolderWatcher			= 416009;
 	final int kResFolderWatcherFound			= 416010;
 	final int kResFolderWatcherNotFound		= 416011;
 	final int kResSearchHostService			= 416012;
 	final int kResHostServiceFound				= 416013;
 	final int kResHostServiceNotFound 			= 416014;
 	final int kResGetNetworkFile				= 416015;
 	final int kResGetLocalFile					= 416016;
 	final int kResFileRetrieveSuccess			= 416017;
 	final int kResStoppingOGCService			= 416018;
 	final int kResStoppingFolderWatcher		= 416019;
 	final int kResFolderWatcherStopped			= 416020;
 	final int kResStoppingFolderOSGi			= 416021;
 	final int kResOSGiStopped					= 416022;
 	final int kResErrorStopOSGi				= 416023;
 	final int kResRequestMissRepoWs			= 416024;
 	final int kResRequestHasNoParams			= 416025;
 	final int kResUnsupportedHttpMethod		= 416026;
 	final int kResFailGetOGCResp				= 416027;
 	final int kResRequestCompleted				= 416028;
 	final int kResRequestReceived				= 416029;
 	final int kResOGCVersionNotSet				= 416030;
 	final int kResNoDataExtents				= 416031;
 	final int kResErrorDescrFeatType			= 416032;
 	final int kResErrorGetDestFeatType			= 416033;
 	final int kResInvalidMultiSchema			= 416034;
 	final int kResInvalidNoSchema				= 416035;
 	final int kResTypeNotAvailable				= 416036;
 	final int kResInvalidDestDataset			= 416037;
 	final int kResInvalidDestExtension			= 416038;
 	final int kResFailGetOutputPath			= 416039;
 	final int kResNoOutputDataset				= 416040;
 	final int kResTransformationFail			= 416041;
 	final int kResGetRequestReceived			= 416042;
 	final int kResPostRequestReceived			= 416043;
 	final int kResFolderWatherStarted			= 416044;
 	final int kResNoServiceInstanceFound		= 416045;
 	final int kResRepositoryNotExist			= 416046;
 	final int kResWorkspaceNotExist			= 416047;
 	final int kResInvalidBBoxParam				= 416048;
 	final int kResInvalidFeatCount				= 416049;
 	final int kResInvalidPixelRow				= 416050;
 	final int kResInvalidPixelColumn			= 416051;
 	final int kResInvalidOutputFormat			= 416052;
 	final int kResErrorReturnXMLResp			= 416053;
 	final int kResErrorDeployFile				= 416054;
 	final int kResNewDeployFile				= 416055;
 	final int kResInstallingBundle				= 416056;
 	final int kResBundleInstalled				= 416057;
 	final int kResUpdatingBundle				= 416058;
 	final int kResBundleUpdated				= 416059;
 	final int kResStartingBundle				= 416060;
 	final int kResBundleStarted				= 416061;
 	final int kResUninstallingBundle			= 416062;
 	final int kResBundleUninstalled			= 416063;
 	final int kResFolderWatcherStarted			= 416064;
  	final int kResStartMonitoring				= 416065;
  	final int kResMonitoringStarted			= 416066;
 	final int kResMonitoringDupStart			= 416067;
  	final int kResStopMonitoring				= 416068;
  	final int kResMonitoringStopped			= 416069;
 	final int kResMonitoringDupStop			= 416070;
 	final int kResFailMonitorFolder			= 416071;
 	final int kResFailMonitorFile				= 416072;
 	final int kResErrInstUpdateBundle			= 416073;
 	final int kResMonitoringRecvStop			= 416074;
 	final int kResMonitoringCleanUp			= 416075;
 	final int kResNewBundleFound				= 416076;
 	final int kResExistingBundleFound			= 416077;
 	final int kResInvalidKeyValuePair			= 416078;
 	final int kResRecvParamMapReq				= 416079;
 	final int kResMapExecuteNotImpl			= 416080;
 	final int kResRecvParamStringReq			= 416081;
 	final int kResFailParseRequest				= 416082;	
 	final int kResSearchOGCService				= 416083;
 	final int kResOGCServiceFound				= 416084;
 	final int kResRecvReqParamObj				= 416085;
 	final int kResOGCServiceNotFound			= 416086;
 	final int kResExecuteOGCservice			= 416087;
 	final int kResOGCServiceExeSuccess			= 416088;
 	final int kResSearchParsingService			= 416089;
 	final int kResRegServiceNotFound			= 416090;
 	final int kResParsingServiceFound			= 416091;
 	final int kResParsingServiceNotFound  		= 416092;
 	final int kResAttemptParsing				= 416093;
 	final int kResParsingComplete				= 416094;
 	final int kResServiceFail					= 416095;
 	final int kResUsingLocale					= 416096;

 	// The sections of the FME WFS capabilities XML document
 	final int kResServiceIdSec					= 417000;
 	/**
 	 * This block starts at 417000 and rises by one per constant up to 417017, so its values never
 	 * overlap the 416000 block.
 	 */
 	final int kResServiceProviderSec			= 417001;
 	final int kResCapabilitySec					= 417002;
 	final int kResOperatMetadataSec				= 417003;
 	final int kResFeatTypeListSec				= 417004;
 	final int kResSupportGMLObjSec				= 417005;
 	final int kResFilterCapabiltiySec			= 417006;
 	
 	/**
 	 * After the seven section codes, the run continues at 417007 without a gap.
 	 */
 	final int kResWFSServiceName				= 417007;
 	final int kResWFSServiceTitle				= 417008;
 	final int kResWFSServiceAbstract			= 417009;
 	final int kResWFSGetCapService				= 417010;
 	final int kResServiceProviderURL			= 417011;
 	final int kResWMSServiceTitle				= 417012;
 	final int kResWMSServiceAbstract			= 417013;
 	final int kResOSGiServiceDesc				= 417014;
 	final int kResQueryStrServiceDesc			= 417015;
 	final int kResQueryXMLServiceDesc			= 417016;
 	final int kResHostServiceDesc				= 417017;

}
