/*
 * Holds the catalog service's shared constants: configuration key names, XML element names,
 * request type names, file suffixes, request option names, property keys and numeric resource
 * codes. CtlgAppProps implements this interface so it can use the configuration keys without
 * qualification, and reads the connection type and server URL keys from its loaded properties.
 * Every field is a compile-time constant, so classes that use these names take in their values
 * when they are compiled.
 */
package COM.elrolix.webservices.catalog;

/**
 * Interface fields are implicitly public, static and final, so every class implementing this
 * interface inherits these names directly.
 */
public interface IFMECatalogConstants
{
	// SERVICE CONSTANTS...
	final static String kServiceDescriptor				= "FME Catalog Service";
	// CONFIGURATION KEYNAMES...
	final static String kConfConnectionType				= "CONNECTION_TYPE";
	final static String kConfFMEServerURL				= "FMESERVER_URL";
	final static String kConfDefaultCachedQuery			= "USE_CACHED_QUERY_BYDEFAULT";
	// XML CONSTANTS...
	final static String kElementSafeNS					= "http://www.safe.com/fme-server/catalog/1.0"; 
	final static String kElementCatalog 				= "Catalog";
	final static String kElementCatalogLc 				= "catalog";
	final static String kElementResources				= "resources";
	final static String kElementResource				= "resource";
	final static String kElementResLocation				= "resource_location";
	final static String kElementResContent				= "resource_content";
	final static String kElementRepository				= "repository";
	final static String kElementItem					= "item";
	final static String kElementFMEPedia				= "fmepedia";
	final static String kElementServer					= "server";
	final static String kElementURL						= "url";
	final static String kElementFileName				= "file_name";
	final static String kElementDescription 			= "description";
	final static String kElementWorkspace 				= "workspace";
	/**
	 * Derived plural names are constant expressions: this one evaluates to "workspaces", and the
	 * customTransformers and customFormats plurals below are built the same way.
	 */
	final static String kElementWorkspaces				= kElementWorkspace + "s";
	final static String kElementCustomTransformer 		= "customTransformer";
	final static String kElementCustomTransformers		= kElementCustomTransformer + "s";
	final static String kElementCustomFormat 			= "customFormat";
	final static String kElementCustomFormats			= kElementCustomFormat + "s";
	/**
	 * These underscore spellings are separate constants from the camel-case customTransformer and
	 * customFormat names, so the two spellings are not interchangeable.
	 */
	final static String kElementCustomTransformerFMC	= "custom_transformer";
	final static String kElementCustomFormatFMC 		= "custom_format";
	final static String kElementTitle 					= "title";
	final static String kElementTemplate				= "template";
	final static String kElementTemplates				= kElementTemplate + "s";
	final static String kElementCategory				= "category";
	final static String kElementParameter 				= "parameter";
	final static String kElementMetadata 				= "metadata";
	final static String kElementHistory 				= "history";
	final static String kElementLastSaveBuild 			= "lastSaveBuild";
	final static String kElementLastSaveDate 			= "lastSaveDate";
	final static String kElementLegalTermsConditions 	= "legalTermsConditions";
	final static String kElementRepositoryName			= "repositoryName";
	final static String kElementRequirements			= "requirements";
	final static String kElementRequirementsKeyword		= "requirementsKeyword";
	final static String kElementUsage					= "usage";
	final static String kElementBuildNumber				= "buildNumber";
	final static String kElementFileSize				= "fileSize";
	// FORMAT INFO STUFF:
	final static String kElementVersion					= "version";
	final static String kElementFormatInfo				= "formatInfo";
	final static String kElementGUID					= "guid";
	final static String kElementIsDeprecated			= "isdeprecated";
	final static String kElementPriorGUIDs				= "priorguids";
	//	Request type names:
	final static String kTypeCatalog					= "catalog";
	final static String kTypeResetCache 				= "resetcache";
	final static String kTypeSchemas    				= "schemas";
	/**
	 * Joined with kPathFMCSchema, this gives the path "/WEB-INF/schemas/fmc.xsd".
	 */
	final static String kPathWebInfSchemas 				= "/WEB-INF/schemas/";
	final static String kPathFMCSchema 					= "fmc.xsd";
	// Suffixes
	final static String kSuffixXML 						= ".xml";
	final static String kSuffixJSON 					= ".json";
	final static String kSuffixHTML 					= ".html";
	// Params - these are parameters/options that can be passed.
	final static String kReqRepositoryFilter 			= "opt_repfilter";
	final static String kReqTruncateRepositoryName		= "opt_truncate";
	final static String kReqItemType					= "opt_itemtype";
	final static String kReqMetadata					= "opt_metadata";
	// Format property keys:
	final static String kPropFDSKeywords				= 	"fds_keywords";
	final static String kPropFDSFormatLine				= 	"fds_format_line";
	// RESOURCES - resources exposed by the service
	final static int kResUnsupportedConnType			= 421000;
	final static int kResUnsupportedItemType			= 421001;
	final static int kResItemNotFound					= 421002;
	final static int kResRepoNotFound					= 421003;
	final static int kResInvalidRequest					= 421004;
	final static int kResSingletonSet					= 421005;
	final static int kResServiceStarted					= 421006;
	final static int kResRequestReceived				= 421007;
	final static int kResFMEServerError					= 421008;
	final static int kResCatalogSuccess					= 421009;
	final static int kResCatalogSrvNotFound				= 421010;	// Catalog service address not found!
	final static int kResCacheError						= 421011;
	final static int kResUsageInfo						= 421012;
	final static int kResResourceNotFound				= 421013;
	final static int kResWPSUnsupported					= 421024;
	// XML element property names
	final static String kPropWPSType					= "wps_type";
	final static String kPropGroup						= "group";
	final static String kPropWPS						= "wps";

	final static String kPropFMEUserType				= "FMEUSERTYPE";
	final static String kPropUnknown					= "unknown";
	/**
	 * Evaluates to "fmecatalog_FMEUSERTYPE", because the prefix is joined to kPropFMEUserType at
	 * compile time.
	 */
	final static String kPropFMEUserTypeCategory			= "fmecatalog_" + kPropFMEUserType;

}
