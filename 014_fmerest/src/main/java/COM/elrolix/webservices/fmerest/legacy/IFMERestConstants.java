/*
 * Defines shared names for a REST service: category names, item type names, element names, request
 * parameter names, template names and numeric message codes. Every member is a String or int
 * constant with no behaviour, so other code either implements this interface to use the names
 * unqualified or refers to them through the interface name. Several names share one value; for
 * example "repositories", "services", "repository", "resource", "item", "topic" and "filter" each
 * appear more than once. An equality check therefore cannot tell those names apart.
 */
package COM.elrolix.webservices.fmerest.legacy;

/**
 * Interface fields are implicitly public, static and final, and each one here is a compile-time
 * constant. Java copies such values into every class that reads them, so after changing a value,
 * recompile all users or they keep the old one.
 */
public interface IFMERestConstants {
	
 	//repositories categories string
	String kCategoryRepositories		= "repositories";       
	/**
	 * Category values are camelCase and several are plural. kCategoryRepositories and
	 * kCategoryServices hold the same strings as kTypeRepositories and kTypeServices.
	 */
	String kCategoryServices			= "services";           
	String kCategoryWorkspaces			= "workspaces";         
	String kCategoryCustomFormats		= "customFormats";      
	String kCategoryCustomTransformers	= "customTransformers"; 
	String kCategoryTemplates			= "templates";          
	String kCategorySourceDatasets		= "sourceDatasets";     
	String kCategoryDestDatasets		= "destinationDatasets";
	String kCategorySourceFeatureTypes	= "sourceFeatureTypes"; 
	String kCategoryDestFeatureTypes	= "destinationFeatureTypes"; 
	String kCategoryActions				= "actions";            
	
	//repositories and items types string
	String kTypeRepository				= "repository";            
	/**
	 * Most type names come in singular and plural pairs, such as repository and repositories or
	 * job and jobs. Each value matches the wording of its name except where noted below.
	 */
	String kTypeRepositories			= "repositories";          
	String kTypeService				= "service";               
	String kTypeServices				= "services";
	String kTypeJob					= "job";
	String kTypeJobs					= "jobs";               
	String kTypeEngine					= "engine";               
	String kTypeEngines					= "engines";               
	String kTypeWorkspace				= "workspace";             
	String kTypeCustomFormat			= "customFormat";          
	String kTypeCustomTransformer		= "customTransformer";     
	String kTypeTemplate				= "template";              
	String kTypeDatasets				= "datasets";              
	String kTypeDataset					= "dataset";               
	String kTypeFeatureTypes			= "featureTypes";          
	String kTypeFeatureType				= "featureType";           
	String kTypeReaders					= "readers";               
	String kTypeWriters					= "writers";               
	String kTypeReader					= "reader";                
	String kTypeWriter					= "writer";                
	String kTypeResources				= "resources";                
	String kTypeResource				= "resource";                
	String kTypeAction					= "action";                
	String kTypeParameters				= "parameters";            
	String kTypeParameter				= "parameter";             
	String kTypeProperties				= "properties";            
	String kTypeProperty				= "property";            
	/**
	 * "propertyAccessor" keeps the camelCase form used by the other multi-word types, such as
	 * "customFormat" and "featureTypes".
	 */
	String kTypePropertyAccessor                    = "propertyAccessor";
	String kTypeAttributes				= "attributes";
	String kTypeAttribute				= "attribute";
	String kTypeItemService				= "itemService";           
	String kTypeForm					= "form";                  
	String kTypeResult					= "result";                
	String kTypeImages					= "images";                      
	String kTypeStyles					= "styles";                      
	String kTypeRequestURI				= "requestURI";            
	/**
	 * The value here is just "token", not "requestToken", so code matching on the string must use
	 * "token".
	 */
	String kTypeRequestToken			= "token";                 
	/**
	 * These two values start with an "fme" prefix that no other type value carries.
	 */
	String kTypeTransformationRequest	= "fmeTransformationRequest";          
	String kTypeTransformationResult	= "fmeTransformationResult";   
    String kTypeItem                            = "item";
    String kTypeTasks                           = "tasks";
    String kTypeTask			                = "task";
    String kTypeSchedule			            = "schedule";
    String kTypeRequest 				                    = "request";
	/**
	 * enable and disable are verb-like values in the type group. They are compared as plain
	 * strings like every other type.
	 */
	String kTypeEnable							= "enable";
	String kTypeDisable							= "disable";
    String kTypeNotifier					   			= "notifier";
	String kTypeSubscriptions				   			= "subscriptions";
	String kTypeSubscription				   			= "subscription";
	String kTypeTopics							= "topics";
    String kTypeTopic								= "topic";
    String kTypeSubscribers					  			= "subscribers";
     String kTypeSubscriber					   		= "subscriber";
     String kTypeNotification				   			= "notification";
     String kTypeNotifications				   			= "notifications";
     String kTypeLogs							= "logs";
     String kTypeLog							= "log";
     String kTypeConfiguration				   			= "configuration";  
     String kTypeMigration							= "migration";
     String kTypeFilter								= "filter";
	String kTypeExport				                     = "export";
	String kTypeImport				                     = "import";
	/**
	 * "exportfile", "importfile" and "jobid" are all lower case, unlike the camelCase type values
	 * above. A case-sensitive match against "exportFile" would fail.
	 */
	String kTypeExportFile								 = "exportfile";
	String kTypeImportFile								 = "importfile";
	String kTypeCapabilities							 = "capabilities";
	String kTypeJobId									 = "jobid";
	 String kTypeView										= "view";
	 String kTypeDownload									= "download";
	//common element names
	String kElementCategory				= "category";
	/**
	 * Element names are camelCase. The matching parameter names further down are mostly lower
	 * case; for example, kElementDisplayName is "displayName" while kParamDisplayName is
	 * "displayname".
	 */
	String kElementName					= "name";      
	String kElementValue				= "value"; 
	String kElementType					= "type";      
	String kElementDescription			= "description"; 
	String kElementURI					= "uri";       
	String kElementURLPattern		 	= "urlPattern";
	String kElementDisplayName			= "displayName";
	String kElementTitle				= "title";
	String kElementIsEnabled			= "isEnabled";  
	/**
	 * kElementIsWSRegAllowed and kElementIsWSRegAllowedShort are different strings for the same
	 * idea. Code that accepts either form has to check both.
	 */
	String kElementIsWSRegAllowed		= "isWorkspaceRegistrationAllowed";  
	String kElementIsCFRegAllowed		= "isCustomFormatRegistrationAllowed";  
	String kElementIsCTRegAllowed		= "isCustomTransformerRegistrationAllowed";  
	String kElementIsTLRegAllowed		= "isTemplateRegistrationAllowed";  
	String kElementIsWSRegAllowedShort	= "isRegAllowed";
	String kElementFormat				= "format"; 
	String kElementLocation				= "location";	
	String kElementIsSource				= "isSource";
	String kElementDefaultValue			= "defaultValue";			
	String kElementOptionsType			= "optionsType";
	String kElementOptions				= "options";
	String kElementOption				= "option";
	String kElementDisplayAlias			= "displayAlias";
	String kElementTokenProvider		= "tokenProvider";
	String kElementExpression			= "expression";
	String kElementIntervalUnit			= "intervalUnit";
	String kElementRepeatInterval		= "repeatInterval";
	String kElementStartTime			= "startTime";
	String kElementEndTime				= "endTime";
	/**
	 * "repository" is also the value of kTypeRepository and kParamRepository, so the three names
	 * are interchangeable at runtime.
	 */
	String kElementRepository			= "repository";
	String kElementTopic				= "topic";
	String kElementTopics				= "topics";
	String kElementSubscriber			= "subscriber";
	String kElementFullName				= "fullName";
	String kElementAssignedRoles		= "assignedRoles";
	String kElementAssignedRole			= "assignedRole";
	String kElementAssignedAccounts		= "assignedAccounts";
	String kElementAssignedAccount		= "assignedAccount";
	String kElementCategoryPermissions	= "categoryPermissions";
	String kElementCategoryPermission	= "categoryPermission";
	String kElementResourcePermissions	= "resourcePermissions";
	String kElementResourcePermission	= "resourcePermission";
	String kElementClientID			= "clientID";
	String kElementPermissions		= "permissions";
	String kElementPermission		= "permission";
	String kElementAssignedPermission	= "assignedPermission";
	String kElementAssignedPermissions  = "assignedPermissions";
	/**
	 * kElementFilter has the same value as kTypeFilter.
	 */
	String kElementFilter				= "filter";

    /**
     * These use the kType prefix but sit after the element names. Their placement has no effect,
     * since only the value matters.
     */
    String kTypeRun                             = "run";
    String kTypeCancel                          = "cancel";

    String kTypeRegistration                   = "registration";
    String kTypePublish                        = "publish";

    //Job types
    String kJobRunning                          = "running";
    /**
     * The four job-state values are lower-case single words. A string comparison with any other
     * spelling or case will not match.
     */
    String kJobScheduled                        = "scheduled";
    String kJobCompleted                        = "completed";
    String kJobQueued                           = "queued";

	//common parameter names
	String kParamRange			= "range";	
	/**
	 * kParamItem equals kTypeItem ("item"), and kParamRepository, kParamName and kParamDescription
	 * likewise equal values defined above.
	 */
	String kParamItem			= "item";		
	String kParamRepository			= "repository";
	String kParamService			= "service";
	String kParamDescription		= "description"; 
	/**
	 * Parameter values are all lower case. For example, "urlpattern" differs from the element
	 * value "urlPattern" under a case-sensitive comparison.
	 */
	String kParamURLPattern			= "urlpattern";
	String kParamDisplayName		= "displayname";
	String kParamValue			= "value";
	String kParamIsEnabled  		= "isenabled";
	String kParamIsWSRegAllowedShort	= "isregallowed";
	String kParamResource           = "resource";
	   String kParamCategory	    	= "category";
	   String kParamName				= "name";
	   String kParamAccount				= "account";
	   String kParamFullName			= "fullname";
	   String kParamRole				= "role";
	   String kParamPassword			= "password";
	   String kParamNewPassword			= "newpassword";
	   String kParamAssignedRoles		= "roles";
	   String kParamAssignedAccounts	= "accounts";
	   String kParamPermissions			= "permissions";
	   String kParamClientID			= "clientid";
	   String kParamResourcePermissions  = "resourcepermissions";
	   String kParamCategoryPermissions = "categorypermissions";
	   /**
	    * kParamAppResource and kParamResource both hold "resource", so a lookup by either name
	    * reads the same parameter.
	    */
	   String kParamAppResource			= "resource";

    String kParamJobLimit               = "joblimit";
	String kParamSubsection             = "subsection";
	String kParamMaxAge                 = "maxage";
    String kParamMode                   = "mode";
    String kParamText                   = "text";
	String kParamOffset					= "offset";
	String kParamLimit					= "limit";
	   
    /**
     * These four values are upper case with underscores, a different naming scheme from the
     * lower-case parameter names.
     */
    String kAppResourceLimit        = "APPRESOURCE_LIMIT";
	   String kRoleLimit				= "USERROLE_LIMIT";
	   String kAccountLimit				= "USERACCOUNT_LIMIT";
	   String kPermissionType			= "PERMISSION_TYPE";
	   
	   /**
	    * The push and subscriber-content parameters use snake_case, unlike the run-together
	    * lower-case names above.
	    */
	   String kParamSubscriberContent	= "subscriber_content";
	   String kParamPushToken	    = "push_token";
	   String kParamPushUsername	    = "push_username";
	   String kParamPushPassword	    = "push_password";

	   /**
	    * Both values are upper-case words with no separator.
	    */
	   String kParamSubscriberSchema	= "FMESUBSCRIBERSCHEMA";
	   String kParamSubscriberData		= "FMESUBSCRIBERDATA";
	   
	   String kParamGUIType					= "gui_type";
	   String kParamPasswordAttr			= "PASSWORD";	
	   
	  /**
	   * These three parameter values use snake_case, like the push parameters.
	   */
	  String kParamDetailLevel				= "opt_detaillevel";
	  String kParamImportMode				= "import_mode";
	  String kParamPauseNotifications		= "pause_notifications";
	
	//common constants
	String kURISplit = "/";
	/**
	 * kURISplit is a single slash. Because "/" has no special meaning in a regular expression,
	 * String.split(kURISplit) on "repositories/abc" gives the two parts "repositories" and "abc".
	 */
	String kServiceDescriptor = "FME REST Service";
	 
	/**
	 * The two subsection values are upper case with an underscore.
	 */
	String kSubSectionREST = "REST_SERVICE";
	String kSubSectionScheduler = "SERVER_SCHEDULER";
	
	//templates for errors and responses
	String kTemplDefault = "default";
	/**
	 * Template names are short lower-case words, and each of the three values is distinct.
	 */
	String kTemplAuthentication = "authentication";
	String kTemplException = "exception";
	
	//logging message codes
	int kResServiceStarted = 418000;
	/**
	 * Message codes start at 418000 and rise by one up to 418055. Each code should stay unique, or
	 * two messages would share one code.
	 */
	int kResMsgLogInitFail = 418001;
	int kResDefaultRespFormat = 418002;
	int kResRequestReceived = 418003;
	int kResInvalidDefRespFormat = 418004;
	int kResRespFormat = 418005;
	int kResInvalidRequest = 418006;
	int kResServiceFailed = 418007;
	int kResRequestCompleted = 418008;
	int kResPostRedirect = 418009;
	int kResPutRedirect = 418010;
	int kResDeleteRedirect = 418011;
	int kResPostNotSupport = 418012;
	int kResPutNotSupport = 418013;
	int kResDeleteNotSupport = 418014;
	int kResServiceStopped = 418015;
	int kResServiceRemoved = 418016;
	int kResFailGetItemRes = 418017;
	int kResOneFileUpload = 418018;
	int kResFailGetItem = 418019;
	int kResRepoNotExist = 418020;
	int kResItemNotExist = 418021;
	int kResAddRepoParmErr = 418022;
	int kResRemoveRepoParmErr = 418023;
	int kResMissServiceName = 418024;
	int kResUnknownItemType = 418025;
	int kResServiceNotExist = 418026;
	int kResMissPropCatName = 418027;
	int kResMissPropCatNameVal = 418028;
	int kResInvalidReqElement = 418029;
	int kResIntJobIdRequired = 418030;
	int kResPostNotSupportURI = 418031;
	int kResDeleteNotSupportURI = 418032;
	int kResInvalidReqType = 418033;
	int kResJobResultNotReady = 418034;
	int kResJobNotFound = 418035;
	int kResInvalidServiceMode = 418036;
	int kResErrMethodRunWs = 418037;
	int kResErrMethodRegWs = 418038;
	int kResRegWsParmErr = 418039;
	int kResDatasetNotFound = 418040;
	int kResFeatureTypeNotFound = 418041;
	int kResWrongMethodForReqType = 418042;
	int kResMissPropNameVal = 418043;
	int kResMissSrvNameWSReq = 418044;
	int kResPostRepoMissItemName = 418045;
	int kResPutResMissResName = 418046;
	int kResPostResNameAsParam = 418047;
	int kResUseHttpBasic = 418048;
	int kResReceiveUserPwd = 418049;
	int kResConnectbyUserPwd = 418050;
	int kResMissPropName = 418051;
	int kResMissTaskCatName = 418052;
	int kResTaskNotMatchWorkspace = 418053;
	int kResGetPropOnlyWorkspace = 418054;
	int kResGetNotSupport=418055;
	/**
	 * The sequence jumps here from 418055 to 418059, then runs by one again up to 418090.
	 */
	int kResTaskNotFound =418059;
	int kResNotTransformationTask = 418060;
	int kResConfigNotFound = 418061;
	int kResMissNotificationTopic = 418062;
	int kResSubscriberNotFound = 418063;
	int kResTopicNotFound = 418064;
	int kResTopicMissNameDesc = 418065;
	int kResTopicMissNameURI = 418066;
	int kResTopicMissDesc = 418067;
	int kResConfigMissNameSubTopic = 418068;
	int kResConfigNotFoundUpdateProp = 418069;
	int kResConfigMissNameURI = 418070;
	int kResErrParmNumFormat = 418071;
	int kResErrPurgeJobParm = 418072;
	int kResErrPurgeJobRange = 418073;
	int kResInvalidPropUpdateContent = 418074;
	int kResRoleNotExist = 418075;
	int kResMissRoleName = 418076;		
	int kResInvalidAssignedAccount = 418077;
	int kResAccountNotExist = 418078;
	int kResMissAccountName = 418079;			
	int kResPasswordUpdateFail = 418080;
	int kResInvalidAssignedRole = 418081;
	int kResPermMissRoleCategory = 418082;
	int kResInvalidPermission = 418083;
	int kResResourceNotExist = 418084;
	int kResCategoryNotExist = 418085;
	int kResMissDisplayName = 418086;
	int kResMissNameCategoryID = 418087;
	int kResCategoryInvalidPerm = 418088;
	int kResPermMissRoleRes = 418089;	
	int kResInvalidLogFile = 418090;
	   /**
	    * These three codes continue directly from 418090 without a gap.
	    */
	   int kResConfigImportPackageFailed = 418091;
	   int kResConfigExportPackageFailed = 418092;
	   int kResConfigOldFMENotSupported = 418093;

	//error messages
	int kResExceptionOcurred = 418102;
	/**
	 * The error-message codes 418102 to 418104 follow one another, separate from the block that
	 * ends at 418093.
	 */
	int kResPublishingNotification = 418103;
	int kResGeneralExceptionOcurred = 418104;

}
